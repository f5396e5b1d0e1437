package com.facebook.springs;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's named spring configurations, one shared registry (the configuration classes add
 * theirs when they are built).
 */
@Singleton
public class SpringConfigRegistry {

  private final Map<SpringConfig, String> mSpringConfigNames = Maps.newLinkedHashMap();

  @Inject
  public SpringConfigRegistry() {
  }

  /**
   * Adds a configuration under a name; a configuration added again keeps its first name.
   */
  public synchronized void addSpringConfig(SpringConfig springConfig, String configName) {
    if (!mSpringConfigNames.containsKey(springConfig)) {
      mSpringConfigNames.put(springConfig, configName);
    }
  }
}

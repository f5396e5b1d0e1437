package com.facebook.dash.launchables.model;

import android.content.ComponentName;

import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The labels of activities, by component, so each is loaded from the package manager once. The
 * model's loads and the UI thread share it.
 */
@Singleton
public class LabelCache {
  private final ConcurrentMap<ComponentName, CharSequence> mLabels = Maps.newConcurrentMap();

  @Inject
  public LabelCache() {
  }

  public boolean containsKey(ComponentName componentName) {
    return mLabels.containsKey(componentName);
  }

  public CharSequence get(ComponentName componentName) {
    return mLabels.get(componentName);
  }

  public void put(ComponentName componentName, CharSequence label) {
    mLabels.put(componentName, label);
  }

  public void clear() {
    mLabels.clear();
  }
}

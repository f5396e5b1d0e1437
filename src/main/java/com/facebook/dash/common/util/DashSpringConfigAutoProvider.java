/*
 * Builds DashSpringConfig for the injector from the injected SpringConfigRegistry, so any instance
 * it returns has already registered its configs.
 */
package com.facebook.dash.common.util;

import com.facebook.inject.AbstractProvider;
import com.facebook.springs.SpringConfigRegistry;

public final class DashSpringConfigAutoProvider extends AbstractProvider<DashSpringConfig> {
  @Override
  public DashSpringConfig get() {
    return new DashSpringConfig(
        getInstance(SpringConfigRegistry.class));
  }
}

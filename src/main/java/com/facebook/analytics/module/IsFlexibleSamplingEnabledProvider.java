package com.facebook.analytics.module;

import com.facebook.gk.GkPrefKeys;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Whether flexible sampling is on: the gatekeeper "android_analytics_flexible_sampling", false
 * while it is not known.
 */
public class IsFlexibleSamplingEnabledProvider extends AbstractProvider<Boolean> {
  static final String GATEKEEPER = "android_analytics_flexible_sampling";

  @Override
  public Boolean get() {
    return getInstance(FbSharedPreferences.class)
        .getBoolean(GkPrefKeys.getGateKeeperPrefKey(GATEKEEPER), false);
  }
}

package com.facebook.analytics.module;

import com.facebook.gk.GkPrefKeys;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Whether analytics thread work is logged: the gatekeeper "android_analytics_thread_logging", false
 * while it is not known.
 */
public class IsThreadLoggingEnabledProvider extends AbstractProvider<Boolean> {
  static final String GATEKEEPER = "android_analytics_thread_logging";

  @Override
  public Boolean get() {
    return getInstance(FbSharedPreferences.class)
        .getBoolean(GkPrefKeys.getGateKeeperPrefKey(GATEKEEPER), false);
  }
}

package com.facebook.analytics.module;

import com.facebook.gk.GkPrefKeys;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Whether verbose reliability logging is permitted: the gatekeeper
 * "android_verbose_reliability_analytics", false while it is not known.
 */
public class IsVerboseReliabilityAnalyticsLoggingPermittedProvider
    extends AbstractProvider<Boolean> {
  static final String GATEKEEPER = "android_verbose_reliability_analytics";

  @Override
  public Boolean get() {
    return getInstance(FbSharedPreferences.class)
        .getBoolean(GkPrefKeys.getGateKeeperPrefKey(GATEKEEPER), false);
  }
}

package com.facebook.analytics.module;

import com.facebook.gk.GkPrefKeys;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Whether the device status is reported periodically: the gatekeeper
 * "android_analytics_periodic_device_status", true while it is not known.
 */
public class IsPeriodicDeviceStatusEnabledProvider extends AbstractProvider<Boolean> {
  static final String GATEKEEPER = "android_analytics_periodic_device_status";

  @Override
  public Boolean get() {
    return getInstance(FbSharedPreferences.class)
        .getBoolean(GkPrefKeys.getGateKeeperPrefKey(GATEKEEPER), true);
  }
}

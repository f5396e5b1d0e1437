/*
 * Builds a new device status periodic reporter on each call to get, from the injected device
 * utils, battery reporter and preferences. The gatekeeper flag is passed as a provider, so the
 * reporter reads it at each check.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.module.IsPeriodicDeviceStatusEnabled;
import com.facebook.analytics.util.AnalyticsDeviceUtils;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class DeviceStatusPeriodicReporterAutoProvider
    extends AbstractProvider<DeviceStatusPeriodicReporter> {
  @Override
  public DeviceStatusPeriodicReporter get() {
    return new DeviceStatusPeriodicReporter(
        getInstance(AnalyticsDeviceUtils.class),
        getInstance(BatteryStatusPeriodicReporter.class),
        getInstance(FbSharedPreferences.class),
        getProvider(Boolean.class, IsPeriodicDeviceStatusEnabled.class));
  }
}

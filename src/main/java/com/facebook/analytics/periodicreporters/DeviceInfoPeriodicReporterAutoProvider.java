/*
 * Builds a new device info periodic reporter on each call to get, from the injected set of
 * additional infos.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.inject.AbstractProvider;

public final class DeviceInfoPeriodicReporterAutoProvider
    extends AbstractProvider<DeviceInfoPeriodicReporter> {
  @Override
  public DeviceInfoPeriodicReporter get() {
    return new DeviceInfoPeriodicReporter(getSet(DeviceInfoPeriodicReporterAdditionalInfo.class));
  }
}

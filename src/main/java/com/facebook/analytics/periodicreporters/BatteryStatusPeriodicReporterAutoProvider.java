/*
 * Injector provider that builds a new BatteryStatusPeriodicReporter from injector-resolved
 * dependencies on each get() call. The optional-analytics flag is passed as a provider, looked up
 * by the TriState type plus the IsOptionalAnalyticsEnabled qualifier, so the reporter reads the
 * current value on each use rather than a value captured here.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.AnalyticsConfig;
import com.facebook.analytics.periodicreporters.annotations.IsOptionalAnalyticsEnabled;
import com.facebook.analytics.util.AnalyticsDeviceUtils;
import com.facebook.common.hardware.BatteryStateManager;
import com.facebook.common.hardware.BatteryUsageManager;
import com.facebook.common.init.AppInitLock;
import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class BatteryStatusPeriodicReporterAutoProvider extends AbstractProvider<BatteryStatusPeriodicReporter> {
  @Override
  public BatteryStatusPeriodicReporter get() {
    return new BatteryStatusPeriodicReporter(getInstance(AppInitLock.class), getInstance(AnalyticsConfig.class), getInstance(FbSharedPreferences.class), getInstance(BatteryUsageManager.class), getInstance(AnalyticsDeviceUtils.class), getInstance(BatteryStateManager.class), getProvider(TriState.class, IsOptionalAnalyticsEnabled.class));
  }
}

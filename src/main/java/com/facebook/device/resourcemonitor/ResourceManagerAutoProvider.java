/*
 * Builds a ResourceManager by fetching each of its thirteen constructor dependencies from the
 * injector, in the constructor's argument order. The battery manager alone is passed as a
 * provider, so it is fetched again on every battery poll.
 */
package com.facebook.device.resourcemonitor;

import android.app.ActivityManager;
import android.view.WindowManager;

import com.facebook.base.activity.FbActivityStatistics;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.file.StatFsHelper;
import com.facebook.common.hardware.BatteryUsageManager;
import com.facebook.common.hardware.FbNetworkManager;
import com.facebook.common.time.Clock;
import com.facebook.device.DeviceConditionHelper;
import com.facebook.device.FbTrafficStats;
import com.facebook.inject.AbstractProvider;

public final class ResourceManagerAutoProvider extends AbstractProvider<ResourceManager> {
  @Override
  public ResourceManager get() {
    // Every get() call builds a new instance, and the constructor registers a wifi listener and
    // seeds traffic counters, so each call has those side effects.
    return new ResourceManager(
      getInstance(ResourceMonitor.class),
      getInstance(ResourceManagerConfig.class),
      getInstance(Runtime.class),
      getInstance(Clock.class),
      getInstance(DeviceConditionHelper.class),
      getInstance(WindowManager.class),
      getInstance(ActivityManager.class),
      getInstance(FbActivityStatistics.class),
      getInstance(FbErrorReporter.class),
      getInstance(FbNetworkManager.class),
      getInstance(StatFsHelper.class),
      getProvider(BatteryUsageManager.class),
      getInstance(FbTrafficStats.class));
  }
}

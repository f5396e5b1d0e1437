package com.facebook.device;

import android.content.Context;

import com.facebook.base.broadcast.BroadcastModule;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.base.broadcast.LocalBroadcast;
import com.facebook.common.errorreporting.ErrorReportingModule;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.file.FileModule;
import com.facebook.common.hardware.HardwareModule;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.init.AppInitModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.common.time.TimeModule;
import com.facebook.common.util.TriState;
import com.facebook.device.annotations.IsBatteryMonitorEnabled;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.device.resourcemonitor.ResourceManagerAutoProvider;
import com.facebook.device.resourcemonitor.ResourceManagerConfig;
import com.facebook.device.resourcemonitor.ResourceMonitor;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Device state: wifi state, traffic counters, and the ResourceManager that watches memory, disk,
 * data and battery and tells its listeners. ResourceManager starts monitoring in the low priority
 * background init phase.
 */
public class DeviceModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    require(AppInitModule.class);
    require(BroadcastModule.class);
    require(ErrorReportingModule.class);
    require(ExecutorsModule.class);
    require(FileModule.class);
    require(HardwareModule.class);
    require(SystemServiceModule.class);
    require(TimeModule.class);

    bind(DeviceConditionHelper.class)
        .toProvider(new DeviceConditionHelperProvider())
        .asSingleton();
    bind(FbTrafficStats.class).toInstance(new FbTrafficStats());
    bind(DeviceProperties.class).toInstance(new DeviceProperties());
    bind(Runtime.class).toInstance(Runtime.getRuntime());

    // Battery polling stays off unless the app binds YES.
    bindDefault(TriState.class)
        .annotatedWith(IsBatteryMonitorEnabled.class)
        .toInstance(TriState.UNSET);
    bindDefault(ResourceManagerConfig.class).toInstance(new DefaultResourceManagerConfig());
    bind(ResourceMonitor.class)
        .toProvider(new ResourceMonitorProvider())
        .asSingleton();
    bind(ResourceManager.class)
        .toProvider(new ResourceManagerAutoProvider())
        .asSingleton();

    bindMulti(INeedInit.class, NeedsLowPriorityInitOnBackgroundThread.class)
        .add(ResourceManager.class);
  }

  private static class DeviceConditionHelperProvider
      extends AbstractProvider<DeviceConditionHelper> {
    @Override
    public DeviceConditionHelper get() {
      // The application context, so the connectivity receiver lives as long as the helper.
      return new DeviceConditionHelper(
          getApplicationInjector().getInstance(Context.class).getApplicationContext());
    }
  }

  private static class ResourceMonitorProvider extends AbstractProvider<ResourceMonitor> {
    @Override
    public ResourceMonitor get() {
      return new ResourceMonitor(
          getInstance(ScreenPowerState.class),
          getInstance(FbBroadcastManager.class, LocalBroadcast.class),
          getInstance(ScheduledExecutorService.class, DefaultExecutorService.class),
          getProvider(TriState.class, IsBatteryMonitorEnabled.class));
    }
  }

  /**
   * Thresholds: a data event per 1 MB of traffic, low disk below 20 MB free, low memory below
   * 4 MB of Java heap left, and a memory event when the used heap moves by more than 1 MB.
   */
  private static class DefaultResourceManagerConfig implements ResourceManagerConfig {
    private static final long MB = 1024 * 1024;

    @Override
    public long getDataUsageThreshold() {
      return MB;
    }

    @Override
    public long getLowDiskThreshold() {
      return 20 * MB;
    }

    @Override
    public long getLowMemoryThreshold() {
      return 4 * MB;
    }

    @Override
    public long getMemoryUsageThrehold() {
      return MB;
    }
  }
}

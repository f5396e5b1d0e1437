/*
 * Registers providers for the network, screen, battery-usage and battery-state readers, each built
 * from the Context or system services the injector supplies, with SystemServiceModule required.
 * Only ScreenPowerState is bound as a singleton; the other three providers build a new reader on
 * each request.
 */
package com.facebook.common.hardware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the readers of the device's network, screen and battery.
 */
public class HardwareModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(SystemServiceModule.class);

    bind(FbNetworkManager.class).toProvider(new FbNetworkManagerProvider());
    // Singleton so every user shares one listener list and one receiver registration; separate
    // instances would each register their own receiver and keep their own listeners.
    bind(ScreenPowerState.class).toProvider(new ScreenPowerStateProvider()).asSingleton();
    bind(BatteryUsageManager.class).toProvider(new BatteryUsageManagerProvider());
    bind(BatteryStateManager.class).toProvider(new BatteryStateManagerProvider());
  }

  private static class FbNetworkManagerProvider extends AbstractProvider<FbNetworkManager> {
    @Override
    public FbNetworkManager get() {
      return new FbNetworkManager(getInstance(ConnectivityManager.class));
    }
  }

  private static class ScreenPowerStateProvider extends AbstractProvider<ScreenPowerState> {
    @Override
    public ScreenPowerState get() {
      return new ScreenPowerState(getInstance(Context.class), getInstance(PowerManager.class));
    }
  }

  private static class BatteryUsageManagerProvider extends AbstractProvider<BatteryUsageManager> {
    @Override
    public BatteryUsageManager get() {
      return new BatteryUsageManager(getInstance(Context.class));
    }
  }

  private static class BatteryStateManagerProvider extends AbstractProvider<BatteryStateManager> {
    @Override
    public BatteryStateManager get() {
      return new BatteryStateManager(getInstance(Context.class));
    }
  }
}

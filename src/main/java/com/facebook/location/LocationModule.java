/*
 * Configures location lookup by requiring the executor, system-service and time modules, binding
 * the device location executor and LocationCache as singletons, and supplying a default
 * ZeroFeatureVisibilityHelper.
 */
package com.facebook.location;

import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.common.time.Clock;
import com.facebook.common.time.TimeModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.zero.ZeroFeatureVisibilityHelper;

/**
 * Binds the device location executor and the cache it shares between requests.
 */
public class LocationModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(ExecutorsModule.class);
    require(SystemServiceModule.class);
    require(TimeModule.class);

    bind(GetDeviceLocationExecutor.class)
        .toProvider(new GetDeviceLocationExecutorAutoProvider())
        .asSingleton();
    // Singleton scope is what lets requests share the cache: each one gets the same LocationCache
    // and so sees the last stored location.
    bind(LocationCache.class).toProvider(new LocationCacheProvider()).asSingleton();
    // The zero-rating module binds its own when it is installed.
    bindDefault(ZeroFeatureVisibilityHelper.class).toInstance(new ZeroFeatureVisibilityHelper());
  }

  /**
   * Builds the cache with the injector's Clock, which getInstance reaches through the injector set
   * on this provider.
   */
  private static class LocationCacheProvider extends AbstractProvider<LocationCache> {
    @Override
    public LocationCache get() {
      return new LocationCache(getInstance(Clock.class));
    }
  }
}

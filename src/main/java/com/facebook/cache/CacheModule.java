package com.facebook.cache;

import com.facebook.common.util.TriState;
import com.facebook.device.DeviceModule;
import com.facebook.gk.GatekeeperProvider;
import com.facebook.inject.AbstractLibraryModule;

/**
 * The caches' shared parts: the syndicator that caches register with, and the memory cache
 * manager that trims them on low memory, with a default configuration an app may override.
 */
public class CacheModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(DeviceModule.class);

    bind(CacheSyndicator.class).toProvider(new CacheSyndicatorAutoProvider()).asSingleton();
    bind(MemoryCacheManager.class)
        .toProvider(new MemoryCacheManagerAutoProvider())
        .asSingleton();
    bindDefault(MemoryCacheManagerConfig.class).toInstance(new DefaultMemoryCacheManagerConfig());
    bind(TriState.class)
        .annotatedWith(IsMemoryCacheManagerTrimmingEnabled.class)
        .toProvider(new GatekeeperProvider("android_memory_cache_manager_trimming"));
    bind(TriState.class)
        .annotatedWith(IsLoggingEnabledForMemoryCacheTrimming.class)
        .toProvider(new GatekeeperProvider("android_memory_cache_manager_trimming_logging"));
  }

  /**
   * Keeps three quarters of each cache's entries in the first pass and half in each of up to two
   * more; aims for 30% (low-memory devices) or 25% of the heap free; trims at most every 5 s.
   */
  private static class DefaultMemoryCacheManagerConfig implements MemoryCacheManagerConfig {
    @Override
    public double getTrimRatioForFirstPass() {
      return 0.75;
    }

    @Override
    public double getTrimRatioForSubsequentPasses() {
      return 0.5;
    }

    @Override
    public double getRatioForMemoryToBeAvailableAfterTrimmingForLowMemoryDevice() {
      return 0.3;
    }

    @Override
    public double getRatioForMemoryToBeAvailableAfterTrimmingForHighMemoryDevice() {
      return 0.25;
    }

    @Override
    public long getMinMsTimeBetweenTrim() {
      return 5000;
    }

    @Override
    public int getMaximumPassesForTrimming() {
      return 3;
    }
  }
}

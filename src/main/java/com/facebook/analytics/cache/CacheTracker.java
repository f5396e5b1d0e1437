package com.facebook.analytics.cache;

import com.facebook.analytics.AnalyticsConfig;

/**
 * Counts what happens to one named cache into the cache counters.
 */
public class CacheTracker {
  private final String mCacheName;
  private final CacheCounters mCacheCounters;

  private CacheTracker(String cacheName, CacheCounters cacheCounters) {
    mCacheName = cacheName;
    mCacheCounters = cacheCounters;
  }

  public String getCacheName() {
    return mCacheName;
  }

  /**
   * Makes the tracker of each cache.
   */
  public static class Factory {
    private final CacheCounters mCacheCounters;
    private final AnalyticsConfig mAnalyticsConfig;

    public Factory(CacheCounters cacheCounters, AnalyticsConfig analyticsConfig) {
      mCacheCounters = cacheCounters;
      mAnalyticsConfig = analyticsConfig;
    }

    public CacheTracker forName(String cacheName) {
      return new CacheTracker(cacheName, mCacheCounters);
    }
  }
}

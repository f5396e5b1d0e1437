package com.facebook.cache;

import com.facebook.analytics.cache.CacheType;

/**
 * Provides interface to be implemented if we wish register cache with CacheSyndicator.
 */
public interface SyndicatedCache {
  /**
   * Identifies the cache; TrackedLruCache returns its tracker's cache name.
   */
  String getName();

  /**
   * The general type of the cache (memory or disk)
   * @return memory or disk
   */
  CacheType getCacheType();
}

/*
 * Turns what happens to one named cache into counters in the shared CacheCounters. Each counter
 * name is the cache name joined to the lowercased CacheCounterType, and evictions add a reason
 * suffix. Hit, miss, exception and eviction counts are added to, while the byte and entry totals
 * are set outright. Trackers are made only through Factory.forName, which gives every tracker the
 * same CacheCounters.
 */
package com.facebook.analytics.cache;

import com.facebook.analytics.AnalyticsConfig;

import java.util.Locale;

/**
 * Counts what happens to one named cache into the cache counters, each under
 * {@link #getCounterName}: "NAME_hits", "NAME_evictions_cache_full" and so on.
 */
public class CacheTracker {
  /**
   * Why entries left a cache.
   */
  public enum EvictionReason {
    CACHE_FULL,
    CONTENT_STALE,
    CACHE_MANAGER_TRIMMED,
  }

  private final String mCacheName;
  private final CacheCounters mCacheCounters;

  private CacheTracker(String cacheName, CacheCounters cacheCounters) {
    mCacheName = cacheName;
    mCacheCounters = cacheCounters;
  }

  public String getCacheName() {
    return mCacheName;
  }

  public String getCounterName(CacheCounterType counterType) {
    // Locale.US keeps the lowercasing the same whatever the device locale; e.g. cache "photos"
    // with MISSES gives "photos_misses".
    return mCacheName + "_" + counterType.name().toLowerCase(Locale.US);
  }

  public void addHits(int hits) {
    increase(CacheCounterType.HITS, hits);
  }

  public void addMisses(int misses) {
    increase(CacheCounterType.MISSES, misses);
  }

  public void incrementHit() {
    addHits(1);
  }

  public void incrementMiss() {
    addMisses(1);
  }

  public void incrementReadException() {
    increase(CacheCounterType.READ_EXCEPTIONS, 1);
  }

  public void incrementWriteException() {
    increase(CacheCounterType.WRITE_EXCEPTIONS, 1);
  }

  /**
   * Counts the entries and bytes that left the cache for the reason.
   */
  public void addEviction(EvictionReason reason, long count, long bytes) {
    // E.g. reason CACHE_FULL for cache "img" gives the counters "img_evictions_cache_full" and
    // "img_evicted_bytes_cache_full"; count and bytes are added, so each reason sums on its own.
    String suffix = "_" + reason.name().toLowerCase(Locale.US);
    mCacheCounters.increaseCounter(getCounterName(CacheCounterType.EVICTIONS) + suffix, count);
    mCacheCounters.increaseCounter(getCounterName(CacheCounterType.EVICTED_BYTES) + suffix, bytes);
  }

  public void setBytesCount(long bytes) {
    // Set, not increased: the latest size replaces the value set before.
    mCacheCounters.setCounter(getCounterName(CacheCounterType.BYTES_COUNT), bytes);
  }

  public void setEntriesCount(long entries) {
    mCacheCounters.setCounter(getCounterName(CacheCounterType.ENTRIES_COUNT), entries);
  }

  private void increase(CacheCounterType counterType, long value) {
    mCacheCounters.increaseCounter(getCounterName(counterType), value);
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

    /**
     * Each call makes a new tracker; two trackers given the same name write to the same counters.
     */
    public CacheTracker forName(String cacheName) {
      return new CacheTracker(cacheName, mCacheCounters);
    }
  }
}

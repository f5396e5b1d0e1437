package com.facebook.analytics.cache;

/**
 * The counters that a {@link CacheTracker} keeps for its cache.
 */
public enum CacheCounterType {
  HITS,
  MISSES,
  READ_EXCEPTIONS,
  WRITE_EXCEPTIONS,
  EVICTIONS,
  EVICTED_BYTES,
  BYTES_COUNT,
  ENTRIES_COUNT,
}

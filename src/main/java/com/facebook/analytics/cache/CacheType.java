package com.facebook.analytics.cache;

/**
 * Where a cache keeps its entries.
 */
public enum CacheType {
  MEMORY,
  FILE,
}

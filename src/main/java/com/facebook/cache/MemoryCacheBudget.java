package com.facebook.cache;

/**
 * The limits a memory cache is registered with: at most maxEntries entries and maxSize in the
 * cache's own size unit.
 */
public class MemoryCacheBudget {
  public final int maxEntries;
  public final int maxSize;

  public MemoryCacheBudget(int maxEntries, int maxSize) {
    this.maxEntries = maxEntries;
    this.maxSize = maxSize;
  }
}

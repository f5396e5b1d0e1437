package com.facebook.cache;

/**
 * A disk cache that gives back space when the device runs low on storage.
 */
public interface BudgetedDiskCache extends SyndicatedCache {
  /**
   * Shrinks the cache to the minimum size it is configured to keep.
   */
  void trimToMinimum();
}

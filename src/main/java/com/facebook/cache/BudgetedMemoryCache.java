package com.facebook.cache;

/**
 * A memory cache that {@link MemoryCacheManager} may trim when the heap runs low, lowest priority
 * and least recently used first.
 */
public interface BudgetedMemoryCache extends SyndicatedCache {
  /**
   * The bytes held, or -1 when the cache does not count them.
   */
  long getBytesCount();

  long getEntriesCount();

  /**
   * Keeps the given fraction of the entries.
   */
  void trimBy(double trimRatio);

  long getLastAccessTime();

  CachePriority getCachePriority();

  /**
   * Registers the cache with its budget.
   */
  void registerBudgetWithMemoryCacheManager(MemoryCacheManager memoryCacheManager);
}

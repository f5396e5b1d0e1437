package com.facebook.cache;

import com.google.common.primitives.Longs;

import java.util.Comparator;

/**
 * Orders memory caches for trimming: lower priority first, then the least recently used. Two
 * distinct caches never compare equal, so a sorted set keeps both.
 */
public class CompareMemoryCachesByPriorityAndLastUsed implements Comparator<BudgetedMemoryCache> {
  @Override
  public int compare(BudgetedMemoryCache lhs, BudgetedMemoryCache rhs) {
    int result = lhs.getCachePriority().compareTo(rhs.getCachePriority());
    if (result == 0) {
      result = Longs.compare(lhs.getLastAccessTime(), rhs.getLastAccessTime());
    }
    if (result == 0) {
      result = Longs.compare(System.identityHashCode(lhs), System.identityHashCode(rhs));
    }
    return result;
  }
}

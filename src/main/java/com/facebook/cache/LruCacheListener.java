package com.facebook.cache;

/**
 * Sizes the entries of a {@link TrackedLruCache} and hears of each one that leaves it.
 */
public interface LruCacheListener<K, V> {
  int sizeOf(K key, V value);

  void entryRemoved(boolean evicted, K key, V oldValue, V newValue);
}

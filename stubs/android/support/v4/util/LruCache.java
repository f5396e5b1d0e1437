package android.support.v4.util;

// Stand-in: the LRU base that TrackedLruCache extends, under the support library's name; the
// served support-v4 r7 LruCache cannot be its superclass, so this class takes its place.

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's own LRU cache, bounded both by a total size (in the unit {@link #sizeOf} returns) and
 * by a number of entries. Subclasses are told of hits, misses, evictions and size changes through
 * the on* hooks, which run while the cache is locked. An eviction removes at least minTrimCount
 * entries, so a full cache is not trimmed again at every put.
 */
public class LruCache<K, V> {
  private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(0, 0.75f, true);
  private final int mMaxSize;
  private final int mMaxEntries;
  private final int mMinTrimCount;
  private int mSize;

  public LruCache(int maxSize, int maxEntries, int minTrimCount) {
    if (maxSize <= 0 || maxEntries <= 0) {
      throw new IllegalArgumentException("maxSize and maxEntries must be positive");
    }
    mMaxSize = maxSize;
    mMaxEntries = maxEntries;
    mMinTrimCount = minTrimCount;
  }

  /**
   * The value of the key, which becomes the most recently used; null on a miss.
   */
  public final synchronized V get(K key) {
    V value = mMap.get(key);
    if (value != null) {
      onHits(1);
    } else {
      onMisses(1);
    }
    return value;
  }

  /**
   * Keeps the value as the most recently used and evicts past the limits; returns the value it
   * replaced.
   */
  public final synchronized V put(K key, V value) {
    if (key == null || value == null) {
      throw new NullPointerException("key == null || value == null");
    }
    mSize += sizeOf(key, value);
    V previous = mMap.put(key, value);
    if (previous != null) {
      mSize -= sizeOf(key, previous);
      entryRemoved(false, key, previous, value);
    }
    if (!trim(mMaxSize, mMaxEntries, mMinTrimCount)) {
      onSizeChanged(mSize);
    }
    return previous;
  }

  public final synchronized V remove(K key) {
    V previous = mMap.remove(key);
    if (previous != null) {
      mSize -= sizeOf(key, previous);
      entryRemoved(false, key, previous, null);
      onSizeChanged(mSize);
    }
    return previous;
  }

  /**
   * Evicts the least recently used entries until both the size and the entries are within the
   * given bounds; the cache's own limits stay as they are.
   */
  public final synchronized void trimTo(int maxSize, int maxEntries) {
    trim(maxSize, maxEntries, 0);
  }

  public final synchronized void evictAll() {
    trim(-1, -1, 0);
  }

  /**
   * Returns whether anything was evicted, in which case the size change was reported.
   */
  private boolean trim(int maxSize, int maxEntries, int minTrimCount) {
    int evicted = 0;
    Iterator<Map.Entry<K, V>> eldest = mMap.entrySet().iterator();
    while (eldest.hasNext()
        && (mSize > maxSize
            || mMap.size() > maxEntries
            || (evicted > 0 && evicted < minTrimCount))) {
      Map.Entry<K, V> entry = eldest.next();
      eldest.remove();
      mSize -= sizeOf(entry.getKey(), entry.getValue());
      evicted++;
      entryRemoved(true, entry.getKey(), entry.getValue(), null);
    }
    if (evicted > 0) {
      onEvictions(evicted);
      onSizeChanged(mSize);
    }
    return evicted > 0;
  }

  /**
   * The size of an entry, 1 unless overridden; it must not change while the entry is cached.
   */
  protected int sizeOf(K key, V value) {
    return 1;
  }

  /**
   * Called for an entry that was evicted (evicted true), or removed or replaced by newValue.
   */
  protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
  }

  protected void onHits(int hitsCount) {
  }

  protected void onMisses(int missesCount) {
  }

  protected void onEvictions(int evictedItemCount) {
  }

  protected void onSizeChanged(int newSize) {
  }

  public final synchronized int size() {
    return mSize;
  }

  public final synchronized int maxSize() {
    return mMaxSize;
  }

  public final synchronized int entries() {
    return mMap.size();
  }

  public final synchronized int maxEntries() {
    return mMaxEntries;
  }
}

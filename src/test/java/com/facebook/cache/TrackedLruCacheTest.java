/*
 * Exercises TrackedLruCache under its two limit types and reads the counters its tracker writes.
 * The count-limited cache is built directly with a tracker named "count". The size-limited cache
 * comes from TrackedLruCache.Factory with a listener that sizes each entry and records each
 * removal. The counter names asserted start with the name given to the tracker.
 */
package com.facebook.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.analytics.cache.CacheCounters;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackedLruCacheTest {
  private final FbInjector mInjector = FbInjector.get(RuntimeEnvironment.getApplication());
  /**
   * Taken from the same injector as the trackers, so the counters asserted are the ones these
   * caches' trackers wrote.
   */
  private final CacheCounters mCounters = mInjector.getInstance(CacheCounters.class);

  @Test
  public void pastItsEntriesTheLeastRecentlyUsedGoDownToTheTargetAndAreCounted() {
    // At most 4 entries; an eviction takes at least 2.
    TrackedLruCache<String, String> cache = new TrackedLruCache<String, String>(
        4, Integer.MAX_VALUE, 2,
        mInjector.getInstance(CacheTracker.Factory.class).forName("count"),
        mInjector.getInstance(FbErrorReporter.class),
        CachePriority.MEDIUM,
        TrackedLruCache.LimitType.COUNT);
    for (String key : new String[] {"a", "b", "c", "d"}) {
      cache.put(key, key);
    }
    // This hit makes "a" the most recently used, so the order from least recent becomes b, c, d,
    // a.
    assertEquals("a", cache.get("a"));
    assertNull(cache.get("x"));
    // A fifth entry goes over 4, and each eviction takes at least 2, so the two least recent, b
    // and c, go and d, a, e remain.
    cache.put("e", "e");
    assertNull(cache.get("b"));
    assertNull(cache.get("c"));
    assertEquals(3, cache.getEntriesCount());
    assertEquals(2L, (long) mCounters.getCounter("count_evictions_cache_full"));
    assertEquals(1L, (long) mCounters.getCounter("count_hits"));
    // The three misses are "x", "b" and "c"; the only hit is "a".
    assertEquals(3L, (long) mCounters.getCounter("count_misses"));

    // Trimming keeps the most recently used fraction: one of three.
    cache.trimBy(0.5);
    // Of d, a and e, only e, the most recently put, is left.
    assertEquals(1, cache.getEntriesCount());
    assertEquals("e", cache.get("e"));
  }

  @Test
  public void aSizeLimitUsesTheListenersSizesAndTellsItOfEachRemoval() {
    final List<String> removed = new ArrayList<String>();
    TrackedLruCache.Factory factory = new TrackedLruCache.Factory(
        mInjector.getInstance(CacheTracker.Factory.class),
        mInjector.getInstance(FbErrorReporter.class),
        mInjector.getInstance(CacheSyndicator.class));
    // The size reaches 10 with no eviction and 11 causes one, as the assertions below show.
    TrackedLruCache<String, String> cache = factory.createCache(
        100, 10, "size", new LruCacheListener<String, String>() {
          @Override
          public int sizeOf(String key, String value) {
            return value.length();
          }

          @Override
          public void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
            removed.add(key + (evicted ? " evicted" : " replaced"));
          }
        }, CachePriority.LOW, TrackedLruCache.LimitType.SIZE);
    cache.put("a", "aaaa");
    cache.put("b", "bbbb");
    // Replacing "b" removes the old value with evicted false and takes the size from 8 to 6; it
    // also makes b more recent than a.
    cache.put("b", "bb");
    cache.put("c", "cccc");
    assertEquals(10, cache.size());
    // The size becomes 10 + 1 = 11, so a, the least recently used, is evicted with its 4, leaving
    // 7.
    cache.put("d", "d");
    assertNull(cache.get("a"));
    assertEquals(7, cache.size());
    assertEquals("[b replaced, a evicted]", removed.toString());
    assertEquals(7L, (long) mCounters.getCounter("size_bytes_count"));
  }
}

/*
 * An LRU cache that feeds its hit, miss, eviction and size callbacks into a named CacheTracker and
 * stamps a last-access time on each one. When the size changes it also mirrors byte and entry
 * counts into the error reporter's custom data, picking which counts to mirror from its LimitType.
 * As a BudgetedMemoryCache it can be trimmed by MemoryCacheManager: trimBy cuts the entry count by
 * a ratio, and registration supplies its max entries as the budget. The nested Factory builds
 * instances, optionally wraps an LruCacheListener for sizing and removal callbacks, and optionally
 * registers the result with the CacheSyndicator.
 */
package com.facebook.cache;

import android.support.v4.util.LruCache;

import com.facebook.analytics.cache.CacheCounterType;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.analytics.cache.CacheType;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

/**
 * LRU cache that tracks the data necessary for determining the hit/miss rate
 * and other cache counters.
 */
public class TrackedLruCache<K, V> extends LruCache<K, V> implements BudgetedMemoryCache{
  /**
   * Receives all counters and also supplies the cache name and the custom-data keys used by
   * onSizeChanged.
   */
  private final CacheTracker tracker;
  private final FbErrorReporter reporter;
  /**
   * Wall-clock milliseconds of the most recent hit, miss, eviction or size callback; zero until
   * the first of these.
   */
  private long mLastAccessTime;
  private final CachePriority mCachePriority;
  private final LimitType mLimitType;

  /**
   * Selects which counts onSizeChanged mirrors into the reporter: COUNT mirrors entries, SIZE
   * mirrors size, and COUNT_AND_SIZE mirrors both.
   */
  public enum LimitType {
    COUNT,
    SIZE,
    COUNT_AND_SIZE,
  }

  protected TrackedLruCache(
      int maxEntries,
      CacheTracker cacheTracker,
      FbErrorReporter reporter,
      CachePriority cachePriority,
      LimitType limitType) {
    // Integer.MAX_VALUE as the size limit leaves only the entry count as a bound.
    this(maxEntries, Integer.MAX_VALUE, cacheTracker, reporter, cachePriority, limitType);
  }

  protected TrackedLruCache(
      int maxEntries,
      int maxSize,
      CacheTracker cacheTracker,
      FbErrorReporter reporter,
      CachePriority cachePriority,
      LimitType limitType) {
    this(maxEntries, maxSize, 0, cacheTracker, reporter, cachePriority, limitType);
  }

  public TrackedLruCache(
      int maxEntries,
      int maxSize,
      int minTrimCount,
      CacheTracker cacheTracker,
      FbErrorReporter reporter,
      CachePriority cachePriority,
      LimitType limitType) {
    // The base constructor takes size before entry count, the reverse of this constructor's
    // parameter order.
    super(maxSize, maxEntries, minTrimCount);
    tracker = cacheTracker;
    this.reporter = reporter;
    mCachePriority = cachePriority;
    mLimitType = limitType;
  }

  @Override
  protected void onHits(int hitsCount) {
    mLastAccessTime = System.currentTimeMillis();
    tracker.addHits(hitsCount);
  }

  @Override
  protected void onMisses(int missesCount) {
    mLastAccessTime = System.currentTimeMillis();
    tracker.addMisses(missesCount);
  }

  @Override
  protected void onEvictions(int evictedItemCount) {
    mLastAccessTime = System.currentTimeMillis();
    // Every eviction reported through this hook is recorded with the CACHE_FULL reason.
    tracker.addEviction(CacheTracker.EvictionReason.CACHE_FULL, evictedItemCount, 0);
  }

  @Override
  protected void onSizeChanged(int newSize) {
    mLastAccessTime = System.currentTimeMillis();
    tracker.setBytesCount(newSize);
    tracker.setEntriesCount(entries());

    // Example: under COUNT, with 4 entries and size 900, only the entries key is set to "4". Once
    // entries reach 0, both keys are removed whatever the limit type.
    if (entries() > 0) {
      if (shouldLogSize()) {
        reporter.putCustomData(
            tracker.getCounterName(CacheCounterType.BYTES_COUNT),
            Integer.toString(newSize));
      }
      if (shouldLogCount()) {
        reporter.putCustomData(
            tracker.getCounterName(CacheCounterType.ENTRIES_COUNT),
            Integer.toString(entries()));
      }
    } else {
      // Clear the reported counters once the cache is empty.
      reporter.removeCustomData(tracker.getCounterName(CacheCounterType.BYTES_COUNT));
      reporter.removeCustomData(tracker.getCounterName(CacheCounterType.ENTRIES_COUNT));
    }
  }

  private boolean shouldLogCount() {
    return mLimitType.equals(LimitType.COUNT) || mLimitType.equals(LimitType.COUNT_AND_SIZE);
  }

  private boolean shouldLogSize() {
    return mLimitType.equals(LimitType.SIZE) || mLimitType.equals(LimitType.COUNT_AND_SIZE);
  }

  @VisibleForTesting
  public CacheTracker getTracker() {
    return tracker;
  }

  @VisibleForTesting
  public FbErrorReporter getErrorReporter() {
    return reporter;
  }

  @Override
  public CacheType getCacheType() {
    return CacheType.MEMORY;
  }

  @Override
  public long getBytesCount() {
    // If this method is called, the client is going to have to implement their own mechanisms
    // to keep track of the number of bytes in the cache.
    return -1;
  }

  @Override
  public long getEntriesCount() {
    return entries();
  }

  @Override
  public void trimBy(double trimRatio) {
    // The product is truncated: 10 entries at ratio 0.75 gives 7, and any ratio below 0.1 on 10
    // entries gives 0.
    int newMaxEntries = (int) (entries() * trimRatio);
    trimTo(Integer.MAX_VALUE, newMaxEntries);
  }

  @Override
  public String getName() {
    return tracker.getCacheName();
  }

  @Override
  public long getLastAccessTime() {
    return mLastAccessTime;
  }

  @Override
  public void registerBudgetWithMemoryCacheManager(MemoryCacheManager memoryCacheManager) {
    // The budget is built from the current max entries with Integer.MAX_VALUE as its second value;
    // registering again replaces the previous budget.
    memoryCacheManager.registerCacheWithBudget(
        this,
        new MemoryCacheBudget(maxEntries(), Integer.MAX_VALUE));
  }

  @Override
  public CachePriority getCachePriority() {
    return mCachePriority;
  }

  /**
   * Holds the collaborators shared by every cache it builds; each create call looks up a tracker
   * by name, and only the createRegistered variants hand the cache to the syndicator.
   */
  public static class Factory {
    private CacheTracker.Factory mCacheTrackerFactory;
    private FbErrorReporter mErrorReporter;
    private CacheSyndicator mCacheSyndicator;

    public Factory(
        CacheTracker.Factory cacheTrackerFactory,
        FbErrorReporter errorReporter,
        CacheSyndicator cacheSyndicator) {
      mCacheTrackerFactory = Preconditions.checkNotNull(
          cacheTrackerFactory,
          "CacheTracker.Factory cannot be null");
      mErrorReporter =
          Preconditions.checkNotNull(errorReporter, "FbErrorReporter cannot be null");
      mCacheSyndicator =
          Preconditions.checkNotNull(cacheSyndicator, "CacheSyndicator cannot be null");
    }

    public <K, V> TrackedLruCache<K, V> createCacheLimitedByCount(
        int maxEntries,
        String trackerName,
        CachePriority cachePriority) {
      // Without a listener, sizing and removal fall back to the base class behaviour.
      return new TrackedLruCache<K, V>(
          maxEntries,
          mCacheTrackerFactory.forName(trackerName),
          mErrorReporter,
          cachePriority,
          LimitType.COUNT);
    }

    public <K, V> TrackedLruCache<K, V> createCacheLimitedByCount(
        int maxEntries,
        String trackerName,
        final LruCacheListener<K, V> lruCacheListener,
        CachePriority cachePriority) {
      // Count-limited variant that routes through createCache, so a null listener is rejected
      // there.
      return createCache(
          maxEntries,
          Integer.MAX_VALUE,
          trackerName,
          lruCacheListener,
          cachePriority,
          LimitType.COUNT);
    }

    public <K, V> TrackedLruCache<K, V> createCache(
        int maxEntries,
        int maxSize,
        String trackerName,
        final LruCacheListener<K, V> lruCacheListener,
        CachePriority cachePriority,
        LimitType limitType) {
      // Rejecting a null listener here fails at creation time rather than at the first sizeOf or
      // removal callback.
      Preconditions.checkNotNull(lruCacheListener);
      // The anonymous subclass forwards sizeOf and entryRemoved to the listener, and it is built
      // through the six-argument constructor, so its min trim count is 0.
      return new TrackedLruCache<K, V>(
          maxEntries,
          maxSize,
          mCacheTrackerFactory.forName(trackerName),
          mErrorReporter,
          cachePriority,
          limitType) {
        @Override
        protected int sizeOf(K key, V value) {
          return lruCacheListener.sizeOf(key, value);
        }

        @Override
        public void entryRemoved(
            boolean evicted,
            K key,
            V oldValue,
            V newValue) {
          lruCacheListener.entryRemoved(evicted, key, oldValue, newValue);
        }
      };
    }

    public <K, V> TrackedLruCache<K, V> createRegisteredCacheLimitedByCount(
        int maxEntries,
        String trackerName,
        CachePriority cachePriority) {
      TrackedLruCache<K, V> cache =
          createCacheLimitedByCount(maxEntries, trackerName, cachePriority);
      // Registration happens only after construction, so the syndicator receives a fully built
      // cache.
      mCacheSyndicator.register(cache);
      return cache;
    }

    public <K, V> TrackedLruCache<K, V> createRegisteredCacheLimitedByCount(
        int maxEntries,
        String trackerName,
        final LruCacheListener<K, V> lruCacheListener,
        CachePriority cachePriority) {
      TrackedLruCache<K, V> cache = createCacheLimitedByCount(
          maxEntries,
          trackerName,
          lruCacheListener,
          cachePriority);
      mCacheSyndicator.register(cache);
      return cache;
    }

  }
}

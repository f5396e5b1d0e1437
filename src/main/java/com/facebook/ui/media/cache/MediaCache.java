package com.facebook.ui.media.cache;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.auth.privacy.IHaveUserData;
import com.facebook.cache.CachePriority;
import com.facebook.cache.CacheSyndicator;
import com.facebook.cache.TrackedLruCache;
import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * A cache of media in two levels: decoded values in a memory LRU cache (when the params enable
 * it), over a file cache of their encoded bytes. A value read from the files is kept in memory
 * too. Both levels register with the cache syndicator, so they are trimmed when the device runs
 * low, and both are cleared with the user's data.
 */
public abstract class MediaCache<KeyT extends MediaCacheKey, ValueT>
    implements IAnalyticsPeriodicEventReporter, IHaveUserData {
  private static final long PERIODIC_EVENT_INTERVAL_MS = 60 * 60 * 1000;

  private final Clock mClock;
  private final MediaCacheParams mParams;
  private final AnalyticsLogger mAnalyticsLogger;
  private final Provider<TriState> mAccessPatternLoggingEnabledProvider;
  private final DiskCache<KeyT, ValueT, BinaryResource> mDiskCache;
  @Nullable private final TrackedLruCache<KeyT, ValueT> mMemoryCache;
  private long mLastPeriodicEventTime;

  public MediaCache(
      Clock clock,
      CacheTracker.Factory cacheTrackerFactory,
      WebRequestCounters webRequestCounters,
      FbErrorReporter errorReporter,
      MediaCacheParams params,
      AnalyticsLogger logger,
      @Nullable CacheSyndicator cacheSyndicator,
      Provider<TriState> enableAccessPatternLogging,
      FileCache<KeyT, ? extends BinaryResource> fileCache,
      ObjectEncoder<KeyT, ValueT, BinaryResource> encoder) {
    mClock = clock;
    mParams = params;
    mAnalyticsLogger = logger;
    mAccessPatternLoggingEnabledProvider = enableAccessPatternLogging;
    mDiskCache = new DiskCache<KeyT, ValueT, BinaryResource>(fileCache, encoder);
    if (params.isInMemoryEnabled()) {
      // Past the maximum the cache evicts down to the target number of items.
      mMemoryCache = new TrackedLruCache<KeyT, ValueT>(
          params.getMaxItemsInCache(),
          params.getMaxBytesInMemoryHard(),
          params.getMaxItemsInCache() - params.getTargetItemsInCache(),
          cacheTrackerFactory.forName(params.getCacheName()),
          errorReporter,
          CachePriority.MEDIUM,
          TrackedLruCache.LimitType.COUNT_AND_SIZE) {
        @Override
        protected int sizeOf(KeyT key, ValueT value) {
          return MediaCache.this.sizeOf(value);
        }
      };
    } else {
      mMemoryCache = null;
    }
    if (cacheSyndicator != null) {
      if (mMemoryCache != null) {
        cacheSyndicator.register(mMemoryCache);
      }
      mDiskCache.registerWith(cacheSyndicator);
    }
  }

  /**
   * The size of a value in memory, in bytes.
   */
  protected abstract int sizeOf(ValueT value);

  @Nullable
  public ValueT getCachedMediaFromMemory(KeyT key) {
    ValueT value = mMemoryCache != null ? mMemoryCache.get(key) : null;
    logAccess(key, "memory", value != null);
    return value;
  }

  /**
   * Decodes the value from the file cache and keeps it in memory; null when it is not there or
   * cannot be read.
   */
  @Nullable
  public ValueT getCachedMediaFromDisk(KeyT key) {
    ValueT value = mDiskCache.getMedia(key);
    logAccess(key, "disk", value != null);
    if (value != null) {
      putInMemory(key, value);
    }
    return value;
  }

  @Nullable
  public ValueT getCachedMedia(KeyT key) {
    ValueT value = getCachedMediaFromMemory(key);
    return value != null ? value : getCachedMediaFromDisk(key);
  }

  /**
   * Keeps the value in memory and its encoding in the file cache.
   */
  public void put(KeyT key, ValueT value) {
    putInMemory(key, value);
    mDiskCache.insert(key, value);
  }

  /**
   * Stores the bytes the writer gives (such as a download) in the file cache, and returns the
   * value decoded from them, which is kept in memory.
   */
  public ValueT insert(KeyT key, WriterCallback writer) throws IOException {
    if (mDiskCache.insert(key, writer) == null) {
      throw new IOException("Could not store " + key.getDebugUri() + " in the file cache");
    }
    ValueT value = mDiskCache.getMedia(key);
    if (value == null) {
      throw new IOException("Could not decode " + key.getDebugUri());
    }
    putInMemory(key, value);
    return value;
  }

  /**
   * Removes the files that are older than the file cache keeps.
   */
  public void clearOldEntries() {
    mDiskCache.clearOldEntries();
  }

  @Override
  public void clearUserData() {
    if (mMemoryCache != null) {
      mMemoryCache.evictAll();
    }
    mDiskCache.clearAll();
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    return time - mLastPeriodicEventTime >= PERIODIC_EVENT_INTERVAL_MS;
  }

  /**
   * One event with the sizes of the cache's levels.
   */
  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    mLastPeriodicEventTime = time;
    HoneyClientEvent event = new HoneyClientEvent("media_cache_size").setTime(time);
    if (mMemoryCache != null) {
      event.addParameter(mParams.getCacheName() + "_memory_entries", mMemoryCache.entries());
      event.addParameter(mParams.getCacheName() + "_memory_size", mMemoryCache.size());
    }
    mDiskCache.generatePeriodicEvents(mParams.getCacheName(), event);
    return ImmutableList.of(event);
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }

  private void putInMemory(KeyT key, ValueT value) {
    if (mMemoryCache != null) {
      mMemoryCache.put(key, value);
    }
  }

  private void logAccess(KeyT key, String level, boolean hit) {
    if (mAccessPatternLoggingEnabledProvider.get() == TriState.YES) {
      mAnalyticsLogger.reportEvent(new HoneyClientEvent("media_cache_access")
          .setTime(mClock.now())
          .addParameter("cache", mParams.getCacheName())
          .addParameter("uri", key.getDebugUri().toString())
          .addParameter("level", level)
          .addParameter("hit", hit));
    }
  }
}

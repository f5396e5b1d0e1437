/*
 * Builds a DiskStorageCache for a given root directory, pairing it with a GatekeepedDiskStorage
 * that shares the same clock, error reporter and cache version. All other settings are fixed when
 * the creator is built, so every cache it makes uses the same providers, tracker factory and
 * Params.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.cache.CacheTracker;
import com.facebook.common.binaryresource.FileBinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.ui.disk.DiskUsageUtil;

import java.io.File;

import javax.inject.Provider;

/**
 * Creates instances of {@link DiskStorageCache} working off the provided cache type.
 *
 * @param <KeyT> Key type for the cache type.
 */
public class DiskStorageCacheCreator<KeyT extends MediaCacheKey>
  implements RelocatableFileCache.CacheCreator<KeyT, FileBinaryResource> {
  /**
   * Not read here; passed on to each GatekeepedDiskStorage.
   */
  private final Provider<TriState> mShardingEnabledProvider;
  private final FbErrorReporter mFbErrorReporter;
  private final DiskUsageUtil mDiskUsageUtil;
  private final CacheTracker.Factory mCacheTrackerFactory;
  private final Clock mClock;
  private final String mCacheType;
  private final int mCacheVersion;
  private final DiskStorageCache.Params mParams;

  public DiskStorageCacheCreator(
    final Provider<TriState> shardingEnabledProvider,
    final FbErrorReporter fbErrorReporter,
    final DiskUsageUtil diskUsageUtil,
    final CacheTracker.Factory cacheTrackerFactory,
    final Clock clock,
    final String cacheType,
    final int cacheVersion,
    final DiskStorageCache.Params params) {
    mShardingEnabledProvider = shardingEnabledProvider;
    mFbErrorReporter = fbErrorReporter;
    mDiskUsageUtil = diskUsageUtil;
    mCacheTrackerFactory = cacheTrackerFactory;
    mClock = clock;
    mCacheType = cacheType;
    mCacheVersion = cacheVersion;
    mParams = params;
  }

  /**
   * Each call makes a new storage and cache. The root directory is also given to the cache as the
   * directory for its ZeroBytesBugReporter, and mCacheType becomes the cache name, so its tracker
   * is named with a "_file" suffix.
   */
  @Override
  public FileCache<KeyT, FileBinaryResource> createCacheFor(final File rootDirectory) {
    final DiskStorage<KeyT> diskStorage =
        new GatekeepedDiskStorage<KeyT>(
            mShardingEnabledProvider,
            mClock,
            rootDirectory,
            mCacheVersion,
            mFbErrorReporter);
    return new DiskStorageCache<KeyT>(
      diskStorage,
      mFbErrorReporter,
      mDiskUsageUtil,
      mCacheTrackerFactory,
      mClock,
      mCacheType,
      mParams,
      rootDirectory);
  }
}

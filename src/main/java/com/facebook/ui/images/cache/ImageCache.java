/*
 * Sets up MediaCache for images, with the file cache and encoder given by the caller. The
 * constructor passes every argument through unchanged. createParams turns the device's memory
 * class into the byte limits of the memory part, and sizeOf makes those limits count bitmap bytes.
 */
package com.facebook.ui.images.cache;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.analytics.cache.IsAccessPatternLoggingEnabled;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.ui.media.cache.FileCache;
import com.facebook.ui.media.cache.MediaCache;
import com.facebook.ui.media.cache.MediaCacheParams;
import com.facebook.ui.media.cache.ObjectEncoder;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * The {@link MediaCache} of images: decoded images in memory over their files.
 */
public class ImageCache extends MediaCache<ImageCacheKey, CachedImage> {
  /**
   * Passed to setMaxItemsInCache in createParams.
   */
  private static final int MAX_ITEMS_IN_MEMORY = 256;
  /**
   * Passed to setTargetItemsInCache in createParams; it is three quarters of the maximum.
   */
  private static final int TARGET_ITEMS_IN_MEMORY = 192;

  public ImageCache(
      Clock clock,
      CacheTracker.Factory cacheTrackerFactory,
      WebRequestCounters webRequestCounters,
      FbErrorReporter errorReporter,
      MediaCacheParams params,
      AnalyticsLogger logger,
      @Nullable CacheSyndicator cacheSyndicator,
      @IsAccessPatternLoggingEnabled Provider<TriState> enableAccessPatternLogging,
      FileCache<ImageCacheKey, ? extends BinaryResource> fileCache,
      ObjectEncoder<ImageCacheKey, CachedImage, BinaryResource> imageEncoder) {
    // The image behavior in this class comes from the params and from sizeOf.
    super(
        clock,
        cacheTrackerFactory,
        webRequestCounters,
        errorReporter,
        params,
        logger,
        cacheSyndicator,
        enableAccessPatternLogging,
        fileCache,
        imageEncoder);
  }

  /**
   * The params of an image cache: up to 256 images in memory (evicted down to 192) taking at most
   * an eighth of the app's heap, given as the device's memory class in MB.
   */
  public static MediaCacheParams createParams(
      String cacheType,
      String cacheName,
      boolean isInMemoryEnabled,
      int memoryClass,
      Provider<Boolean> refreshAfterWriteEnabledProvider) {
    // The product is taken before the division so the MB value is not rounded away: a memory class
    // of 64 gives 67108864 / 8 = 8388608 bytes, or 8 MB.
    int maxBytesInMemory = memoryClass * 1024 * 1024 / 8;
    // The soft byte limit is three quarters of the hard one, so a 64 MB memory class gives a 6 MB
    // soft limit.
    return new MediaCacheParams()
        .setCacheType(cacheType)
        .setCacheName(cacheName)
        .setInMemoryEnabled(isInMemoryEnabled)
        .setMaxItemsInCache(MAX_ITEMS_IN_MEMORY)
        .setTargetItemsInCache(TARGET_ITEMS_IN_MEMORY)
        .setMaxBytesInMemoryHard(maxBytesInMemory)
        .setMaxBytesInMemorySoft(maxBytesInMemory * 3 / 4)
        .setRefreshAfterWriteEnabledProvider(refreshAfterWriteEnabledProvider);
  }

  @Override
  protected int sizeOf(CachedImage image) {
    // An animated image counts the bytes of its first frame only, since getBitmap returns that
    // frame.
    return image.getSizeInBytes();
  }
}

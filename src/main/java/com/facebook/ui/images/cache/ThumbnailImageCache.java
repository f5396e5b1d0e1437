/*
 * Specializes ImageCache without adding fields or overriding behavior. Its one constructor
 * forwards every dependency unchanged to the parent, so caching, tracking and serialization all
 * come from ImageCache, with whatever file cache and encoder the caller supplies.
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
import com.facebook.ui.media.cache.MediaCacheParams;
import com.facebook.ui.media.cache.ObjectEncoder;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * {@link ImageCache} used for thumbnails.
 */
public class ThumbnailImageCache extends ImageCache {

  public ThumbnailImageCache(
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

}

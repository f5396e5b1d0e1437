/*
 * Reads and fetches one image described by a FetchImageParams. Synchronous reads search the image
 * cache for the best-sized variant but return only memory hits. Asynchronous fetches build an
 * ImageFetchOperation and keep its future in mFuture, so that a new fetch or cancelFetch can
 * cancel the previous one; the fetched image is then converted to a Drawable for the caller. Both
 * paths can switch to a lower-resolution URL when the connection is slow, and every access log
 * carries mAnalyticsTag.
 */
package com.facebook.ui.images.fetch;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.analytics.tagging.AnalyticsTag;
import com.facebook.common.time.Clock;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.http.common.VolleyBehavior;
import com.facebook.ui.images.base.MultiSizeImageUris;
import com.facebook.ui.images.cache.CachedImage;
import com.facebook.ui.images.cache.ImageCache;
import com.facebook.ui.images.cache.ImageCacheKey;
import com.google.common.base.Objects;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.SortedMap;
import java.util.concurrent.Executor;

/**
 * A fetch session for a single image.
 */
public class SingleFetchImageSession {
  private static final Class<?> TAG = SingleFetchImageSession.class;

  private final ImageCache mImageCache;
  private final FetchImageExecutor mFetchImageExecutor;
  private final ResourceManager mResourceManager;
  private final FeatureAwareImageAccessLogger mFeatureAwareImageAccessLogger;
  private final Clock mClock;
  private final Resources mResources;
  private final FetchImageParams mFetchImageParams;

  private FetchImagePerfLogger mFetchImagePerfLogger;
  private AnalyticsTag mAnalyticsTag;
  /**
   * Future of the latest fetch, null before any fetch and after cancelFetch. Each fetchInternal
   * call cancels it and replaces it.
   */
  private ListenableFuture<FetchedImage> mFuture;
  private VolleyBehavior mVolleyBehavior;
  private FetchImageProgressListener mFetchImageProgressListener;

  public SingleFetchImageSession(
      Resources resources,
      FetchImageParams fetchImageParams,
      ImageCache imageCache,
      FetchImageExecutor fetchImageExecutor,
      ResourceManager resourceManager,
      FetchImagePerfLogger fetchImagePerfLogger,
      FeatureAwareImageAccessLogger featureAwareImageAccessLogger,
      Clock clock,
      VolleyBehavior volleyBehavior,
      FetchImageProgressListener fetchImageProgressListener) {
    mImageCache = imageCache;
    mFetchImageExecutor = fetchImageExecutor;
    mResourceManager = resourceManager;
    mFeatureAwareImageAccessLogger = featureAwareImageAccessLogger;
    mClock = clock;
    mResources = resources;
    mFetchImageParams = fetchImageParams;
    mFetchImagePerfLogger = fetchImagePerfLogger;
    mVolleyBehavior = volleyBehavior;
    mFetchImageProgressListener = fetchImageProgressListener;
  }

  /**
   * Synchronously reads the best fitting image from the cache.
   */
  public Drawable getCachedDrawable(
      int desiredWidth,
      int desiredHeight,
      boolean preferRamCache,
      boolean preferLowRes) {
    // Searches with the session's full params, where preferLowRes only changes the search order.
    // Returns null when no memory-cached variant is found.
    CachedImage cached = getBestFitCachedImageInternal(
        mFetchImageParams,
        desiredWidth,
        desiredHeight,
        preferRamCache,
        preferLowRes);
    return cached != null ? cached.toDrawable(mResources) : null;
  }

  /**
   * Asynchronously fetches the image.
   */
  public void fetchDrawable(
      boolean preferLowRes,
      Executor callbackExecutor,
      final FutureCallback<Drawable> callback) {
    fetchInternal(preferLowRes, callbackExecutor, new FutureCallback<FetchedImage>() {

      @Override
      public void onSuccess(FetchedImage fetchedImage) {
        // mAnalyticsTag is read when the fetch completes, so a tag set after fetchDrawable still
        // applies to this log.
        mFeatureAwareImageAccessLogger.log(mAnalyticsTag, fetchedImage);
        CachedImage image = fetchedImage.getImage();
        // A result with no image reaches the caller as onSuccess(null), not as a failure.
        Drawable drawable = image != null ? image.toDrawable(mResources) : null;
        callback.onSuccess(drawable);
      }

      @Override
      public void onFailure(Throwable throwable) {
        callback.onFailure(throwable);
      }
    });
  }

  /**
   * Cancels an in-progress fetch
   */
  public void cancelFetch() {
    if (mFuture != null) {
      // cancel(false) does not interrupt a running task. Guava's addCallback reports the
      // cancellation to the callback attached in fetchInternal through onFailure. Clearing mFuture
      // makes isLoading return false.
      mFuture.cancel(false);
      mFuture = null;
    }
  }

  /**
   * Returns the cached underlying image
   */
  public CachedImage getCachedUnderlyImage(boolean preferRamCache) {
    // As with the other cache reads here, only a memory-cache hit is returned; otherwise the
    // result is null.
    return getCachedInternal(mFetchImageParams.getCacheKeyForUnderlyingImage(),
                             preferRamCache);

  }

  public Uri getUri() {
    return mFetchImageParams.getUrl();
  }

  public FetchImageParams getParams() {
    return mFetchImageParams;
  }

  /**
   * Check if the session is already fetching
   */
  public boolean isLoading() {
    return mFuture != null && !mFuture.isDone();
  }

  private void fetchInternal(
      boolean preferLowRes,
      Executor callbackExecutor,
      FutureCallback<FetchedImage> callback) {
    // Cancelling first keeps mFuture pointing at the newest request only.
    cancelFetch();

    // The low-res path uses the low-res options as they are and skips the slow-connection switch
    // below.
    FetchImageParams fetchParams = preferLowRes
        ? mFetchImageParams.getLowResFetchOptions()
        : mFetchImageParams;

    // use a lower resolution version when the connection is slow
    if (!preferLowRes) {
      MultiSizeImageUris multiSizeImageUris = mFetchImageParams.getMultiSizeImageUris();
      if (multiSizeImageUris != null &&
          mFetchImageParams.loadLowerResolutionOnSlowConnection() &&
          mResourceManager.isConnectionSlow()) {
        List<Uri> uris = multiSizeImageUris.getLowerResolutionUris(fetchParams.getUrl());
        // The switch happens only when a lower URI exists and the first one differs from the
        // current URL. The new params are built from fetchParams.
        if (uris.size() > 0 && !fetchParams.getUrl().equals(uris.get(0))) {
          fetchParams = FetchImageParams
              .newBuilder(uris.get(0), multiSizeImageUris, fetchParams)
              .build();
        }
      }
    }

    ImageFetchOperation fetchOperation =
        new ImageFetchOperation(mClock, mFetchImageExecutor, callbackExecutor,
            fetchParams, mFetchImagePerfLogger, mVolleyBehavior, mFetchImageProgressListener);

    // mFuture is stored before the callback is attached so that cancelFetch can reach it, and the
    // callback runs on callbackExecutor.
    mFuture = fetchOperation.submit();
    Futures.addCallback(mFuture, callback, callbackExecutor);
  }

  public void setAnalyticsTag(AnalyticsTag analyticsTag) {
    mAnalyticsTag = analyticsTag;
  }

  private CachedImage getBestFitCachedImageInternal(
      FetchImageParams fetchParams,
      int desiredWidth,
      int desiredHeight,
      boolean preferRamCache,
      boolean preferLowRes) {
    // The smaller dimension sets the target, so a 200x120 request gives 120. A zero or negative
    // size skips the size-map search and goes straight to the key lookups below.
    int desiredSize = Math.min(desiredWidth, desiredHeight);

    // find the best fitting cached size
    MultiSizeImageUris multiSizeImageUris = fetchParams.getMultiSizeImageUris();
    if (desiredSize > 0 && multiSizeImageUris != null) {
      SortedMap<Integer, Uri> uriMap = multiSizeImageUris.getSizeUriMap();
      ImageCacheKey.Options options = fetchParams.getCacheOptions();

      CachedImage bestLowerResImage = null;

      // Example with sizes 50, 100 and 200 and a target of 120. Without preferLowRes, only 200 is
      // looked up and it is returned on a hit. With preferLowRes, 50 and then 100 are looked up
      // and each hit replaces the last; on reaching 200, any earlier hit is returned. If neither
      // 50 nor 100 was cached, 200 is looked up and returned on a hit.
      for (int size : uriMap.keySet()) {
        if (preferLowRes && bestLowerResImage != null && size > desiredSize) {
          return bestLowerResImage;
        }
        if (preferLowRes || size >= desiredSize) {
          ImageCacheKey cacheKey = new ImageCacheKey(uriMap.get(size), options);
          CachedImage cachedImage = getCachedInternal(cacheKey, preferRamCache);
          if (cachedImage != null) {
            if (size < desiredSize) {
              bestLowerResImage = cachedImage;
            } else {
              return cachedImage;
            }
          }
        }
      }

      // This is set only when preferLowRes is true, so it returns the last cached size below the
      // target when no larger size was reached.
      if (bestLowerResImage != null) {
        return bestLowerResImage;
      }

      // use a lower resolution version when the connection is slow
      if (fetchParams.loadLowerResolutionOnSlowConnection() &&
          mResourceManager.isConnectionSlow()) {
        // If the size map gave no hit and the connection is slow, the key lookups below use the
        // first lower-resolution URI instead of the requested one.
        List<Uri> uris = multiSizeImageUris.getLowerResolutionUris(fetchParams.getUrl());
        if (!uris.isEmpty()
            && !fetchParams.getUrl().equals(uris.get(0))) {
          fetchParams = FetchImageParams
              .newBuilder(uris.get(0), multiSizeImageUris, fetchParams)
              .build();
        }
      }
    }

    CachedImage cachedImage = null;

    // try the low resolution variant first
    if (preferLowRes) {
      // With preferLowRes, a cached low-res variant is chosen over the full-resolution image.
      cachedImage = getCachedInternal(fetchParams.getLowResFetchOptions().getCacheKey(),
                                      preferRamCache);
    }

    // then the full resolution image
    if (cachedImage == null) {
      cachedImage = getCachedInternal(fetchParams.getCacheKey(), preferRamCache);
    }

    return cachedImage;
  }

  /**
   * Returns memory-cache hits only and logs each hit with its source. When preferRamCache is true,
   * a memory miss also reads the disk cache, but only so it can log a CACHE hit.
   */
  private CachedImage getCachedInternal(ImageCacheKey cacheKey, boolean preferRamCache) {
    CachedImage cachedImage = mImageCache.getCachedMediaFromMemory(cacheKey);
    if (cachedImage != null) {
      FetchedImage fetchedImage = FetchedImage.newBuilder(cacheKey)
          .setImage(cachedImage)
          .setSource(FetchedImage.Source.MEMORY_CACHE)
          .build();
      mFeatureAwareImageAccessLogger.log(mAnalyticsTag, fetchedImage);
    } else {
      // a disk cache hit is only logged; only memory cached images are returned
      if (preferRamCache) {
        CachedImage diskImage = mImageCache.getCachedMedia(cacheKey);
        if (diskImage != null) {
          FetchedImage fetchedImage = FetchedImage.newBuilder(cacheKey)
              .setImage(diskImage)
              .setSource(FetchedImage.Source.CACHE)
              .build();
          mFeatureAwareImageAccessLogger.log(mAnalyticsTag, fetchedImage);
        }
      }
      return null;
    }
    return cachedImage;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("mFuture", mFuture)
        .add("mParams", mFetchImageParams)
        .toString();
  }
}

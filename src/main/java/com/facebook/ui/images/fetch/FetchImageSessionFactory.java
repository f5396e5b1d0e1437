/*
 * Holds the shared services every fetch session needs and passes them into each new
 * SingleFetchImageSession, together with one image's params and progress listener. The factory
 * keeps no state per session, so it can make any number of sessions from one instance.
 */
package com.facebook.ui.images.fetch;

import android.content.res.Resources;

import com.facebook.common.time.Clock;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.http.common.VolleyBehavior;
import com.facebook.ui.images.cache.ImageCache;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Makes the fetch session of an image.
 */
public class FetchImageSessionFactory {
  /**
   * Each of these is injected once and then shared by every session this factory makes.
   */
  private final Resources mResources;
  private final ImageCache mImageCache;
  private final FetchImageExecutor mFetchImageExecutor;
  private final ResourceManager mResourceManager;
  private final FetchImagePerfLogger mFetchImagePerfLogger;
  private final FeatureAwareImageAccessLogger mFeatureAwareImageAccessLogger;
  private final Clock mClock;

  @Inject
  public FetchImageSessionFactory(
      Resources resources,
      ImageCache imageCache,
      FetchImageExecutor fetchImageExecutor,
      ResourceManager resourceManager,
      FetchImagePerfLogger fetchImagePerfLogger,
      FeatureAwareImageAccessLogger featureAwareImageAccessLogger,
      Clock clock) {
    mResources = resources;
    mImageCache = imageCache;
    mFetchImageExecutor = fetchImageExecutor;
    mResourceManager = resourceManager;
    mFetchImagePerfLogger = fetchImagePerfLogger;
    mFeatureAwareImageAccessLogger = featureAwareImageAccessLogger;
    mClock = clock;
  }

  /**
   * Each call makes a new session, even for params whose key is already being fetched; the
   * progress listener may be null.
   */
  public SingleFetchImageSession createSession(
      FetchImageParams params, @Nullable FetchImageProgressListener progressListener) {
    // The Volley behavior is fixed to VolleyBehavior.DEFAULT here, so callers of this factory
    // cannot choose another.
    return new SingleFetchImageSession(
        mResources,
        params,
        mImageCache,
        mFetchImageExecutor,
        mResourceManager,
        mFetchImagePerfLogger,
        mFeatureAwareImageAccessLogger,
        mClock,
        VolleyBehavior.DEFAULT,
        progressListener);
  }
}

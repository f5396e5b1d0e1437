package com.facebook.ui.images.fetch;

import com.facebook.common.time.Clock;
import com.facebook.http.common.VolleyBehavior;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;

/**
 * One fetch of a session: submits the params to the fetch executor and marks the fetch's
 * performance until it ends. The caller adds its own callback to the future it gets.
 */
public class ImageFetchOperation {
  private final FetchImageExecutor mFetchImageExecutor;
  private final Executor mCallbackExecutor;
  private final FetchImageParams mParams;
  private final FetchImagePerfLogger mFetchImagePerfLogger;
  @Nullable private final FetchImageProgressListener mProgressListener;

  /**
   * The clock and the Volley behavior are not needed: the fetch is timed by the performance
   * logger and always goes through the app's HTTP stack.
   */
  public ImageFetchOperation(
      Clock clock,
      FetchImageExecutor fetchImageExecutor,
      Executor callbackExecutor,
      FetchImageParams params,
      FetchImagePerfLogger fetchImagePerfLogger,
      VolleyBehavior volleyBehavior,
      @Nullable FetchImageProgressListener progressListener) {
    mFetchImageExecutor = fetchImageExecutor;
    mCallbackExecutor = callbackExecutor;
    mParams = params;
    mFetchImagePerfLogger = fetchImagePerfLogger;
    mProgressListener = progressListener;
  }

  public ListenableFuture<FetchedImage> submit() {
    mFetchImagePerfLogger.onFetchStarted(mParams);
    ListenableFuture<FetchedImage> future = mFetchImageExecutor.submit(mParams, mProgressListener);
    Futures.addCallback(future, new FutureCallback<FetchedImage>() {
      @Override
      public void onSuccess(FetchedImage fetchedImage) {
        mFetchImagePerfLogger.onFetchSucceeded(mParams);
      }

      @Override
      public void onFailure(Throwable throwable) {
        mFetchImagePerfLogger.onFetchFailed(mParams);
      }
    }, mCallbackExecutor);
    return future;
  }
}

/*
 * Wraps each fetch's params and listener into a Callable that calls the handler. The coordinator
 * then decides whether that Callable is submitted to the executor or the call joins a running
 * fetch of the same key.
 */
package com.facebook.ui.images.fetch;

import com.facebook.common.executors.ImageNetworkRequestExecutor;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Runs image fetches on the image network threads, through the fetch handler, one at a time per
 * image as the coordinator allows.
 */
public class FetchImageExecutor {
  /**
   * Threads bound as the image network request executor; the coordinator submits to them, so the
   * handler's blocking I/O runs off the caller's thread.
   */
  private final ListeningExecutorService mExecutorService;
  private final FetchImageCoordinator mFetchImageCoordinator;
  private final FetchImageHandler mFetchImageHandler;

  @Inject
  public FetchImageExecutor(
      @ImageNetworkRequestExecutor ListeningExecutorService executorService,
      FetchImageCoordinator fetchImageCoordinator,
      FetchImageHandler fetchImageHandler) {
    mExecutorService = executorService;
    mFetchImageCoordinator = fetchImageCoordinator;
    mFetchImageHandler = fetchImageHandler;
  }

  /**
   * The future ends with the handler's result or its exception. When a fetch of the same key is
   * already running, this Callable is never run, so this listener gets no progress calls.
   */
  public ListenableFuture<FetchedImage> submit(
      final FetchImageParams params, @Nullable final FetchImageProgressListener listener) {
    // The key is built from the URL and cache options only, so params that differ just in their
    // other sizes or slow-connection flag share one fetch.
    return mFetchImageCoordinator.fetch(
        params.getCacheKey(),
        new Callable<FetchedImage>() {
          @Override
          public FetchedImage call() throws Exception {
            return mFetchImageHandler.handle(params, listener);
          }
        },
        mExecutorService);
  }
}

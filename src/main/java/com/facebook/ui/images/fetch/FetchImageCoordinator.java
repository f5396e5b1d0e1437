package com.facebook.ui.images.fetch;

import com.facebook.ui.images.cache.ImageCacheKey;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * Lets fetches of the same image share one piece of work: while a fetch of a key runs, another
 * fetch of it waits for the same result. Each caller gets its own future, so one that cancels
 * does not cancel the others.
 */
public class FetchImageCoordinator {
  private final Map<ImageCacheKey, ListenableFuture<FetchedImage>> mFetches = Maps.newHashMap();

  @Inject
  public FetchImageCoordinator() {
  }

  public synchronized ListenableFuture<FetchedImage> fetch(
      final ImageCacheKey key,
      Callable<FetchedImage> fetch,
      ListeningExecutorService executorService) {
    ListenableFuture<FetchedImage> running = mFetches.get(key);
    if (running == null) {
      final ListenableFuture<FetchedImage> started = executorService.submit(fetch);
      mFetches.put(key, started);
      started.addListener(new Runnable() {
        @Override
        public void run() {
          synchronized (FetchImageCoordinator.this) {
            if (mFetches.get(key) == started) {
              mFetches.remove(key);
            }
          }
        }
      }, MoreExecutors.sameThreadExecutor());
      running = started;
    }
    final SettableFuture<FetchedImage> result = SettableFuture.create();
    Futures.addCallback(running, new FutureCallback<FetchedImage>() {
      @Override
      public void onSuccess(FetchedImage fetchedImage) {
        result.set(fetchedImage);
      }

      @Override
      public void onFailure(Throwable throwable) {
        result.setException(throwable);
      }
    });
    return result;
  }
}

/*
 * Implements the thread helpers with Android Handlers bound to the main Looper, to the caller's
 * Looper or to a one-shot HandlerThread. The deprecated worker paths use AsyncTaskRunner and wrap
 * each runnable in a LoggingRunnable built with the lazily obtained ThreadWorkLogger. UI-thread
 * detection compares the main Looper's thread with the current thread. The asserts throw
 * IllegalStateException through Preconditions unless the volatile flag disables them.
 */
package com.facebook.common.executors;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.facebook.common.async.AsyncTaskRunner;
import com.facebook.inject.Lazy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Default implementation for the AndroidThreadUtil interface.
 */
@Singleton
public class DefaultAndroidThreadUtil implements AndroidThreadUtil {

  /**
   * Lazy, so the logger is only obtained when a runnable first goes through createAsyncTaskRunner.
   */
  private final Lazy<ThreadWorkLogger> mThreadWorkLoggerLazy;
  /**
   * Volatile so that a value set on one thread, such as in a test, is seen by asserts running on
   * other threads.
   */
  private volatile boolean threadAssertsDisabled;

  @Inject
  public DefaultAndroidThreadUtil(Lazy<ThreadWorkLogger> threadWorkLoggerLazy) {
    mThreadWorkLoggerLazy = threadWorkLoggerLazy;
  }

  @VisibleForTesting
  public void setThreadAssertsDisabled(boolean threadAssertsDisabled) {
    this.threadAssertsDisabled = threadAssertsDisabled;
  }

  @Override
  public void assertOnUiThread() {
    if (!threadAssertsDisabled) {
      Preconditions.checkState(isUiThread());
    }
  }

  @Override
  public void assertOnNonUiThread() {
    if (!threadAssertsDisabled) {
      Preconditions.checkState(!isUiThread());
    }
  }

  @Override
  public boolean isUiThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  @Override
  @Deprecated
  public void runOnNonUiThread(Runnable runnable) {
    // Off the UI thread the runnable runs inline and blocks the caller; only calls made on the UI
    // thread are moved to AsyncTaskRunner.
    if (isUiThread()) {
      AsyncTaskRunner runner = createAsyncTaskRunner(runnable);
      runner.execute();
    } else {
      runnable.run();
    }
  }

  @Override
  public void runOnUiThread(Runnable runnable) {
    // On the UI thread this runs before returning, unlike postToUiThread, which always queues the
    // runnable behind pending messages.
    if (isUiThread()) {
      runnable.run();
    } else {
      // Create new handler on every call.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(runnable);
    }
  }

  @Override
  @Deprecated
  public void postToWorkerThread(Runnable runnable) {
    AsyncTaskRunner runner = createAsyncTaskRunner(runnable);
    runner.execute();
  }

  @Override
  public void runOnNonUiHandlerThread(String threadName, final Runnable runnable) {
    // Each call starts a new thread; the wrapper quits its Looper in the finally block, so the
    // thread ends even if the runnable throws.
    final HandlerThread handlerThread = new HandlerThread(threadName);
    handlerThread.start();
    Handler handler = new Handler(handlerThread.getLooper());
    Runnable wrapper = new Runnable() {
      @Override
      public void run() {
        try {
          runnable.run();
        } finally {
          handlerThread.quit();
        }
      }
    };
    handler.post(wrapper);
  }

  @Override
  public void postToUiThread(Runnable runnable) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(runnable);
  }

  @Override
  public void postToUiThread(Runnable runnable, long delayMs) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(runnable, delayMs);
  }

  @Override
  public void postToCurrentHandlerThread(Runnable runnable) {
    // new Handler() binds to the calling thread's Looper, so this throws at run time on a thread
    // that has no Looper.
    Handler handler = new Handler();
    handler.post(runnable);
  }

  @Override
  public void postToCurrentHandlerThread(Runnable runnable, long delayMs) {
    Handler handler = new Handler();
    handler.postDelayed(runnable, delayMs);
  }

  @Override
  public <T> void addCallbackOnHandlerThread(
      ListenableFuture<T> future,
      FutureCallback<? super T> callback) {
    Preconditions.checkNotNull(future);
    Preconditions.checkNotNull(callback);
    // Checked up front so the failure carries a clear message before new Handler() below needs the
    // Looper.
    Preconditions.checkNotNull(
        Looper.myLooper(),
        "Must be called on a handler thread");
    // Handler.post(Runnable) runs the tasks "in order" so the executor works (but not for
    // Handler.postDelayed(Runnable) obviously)
    Executor handlerThreadExecutor = new HandlerExecutorServiceImpl(new Handler());
    // The callback then runs on the Looper of the thread that called this method, not on the
    // thread that completes the future.
    Futures.addCallback(future, callback, handlerThreadExecutor);
  }

  @Override
  public void sleep(long timeMillis) throws InterruptedException {
    Thread.sleep(timeMillis);
  }

  @Override
  public void sleep(long millis, int nanos) throws InterruptedException {
    Thread.sleep(millis, nanos);
  }

  private AsyncTaskRunner createAsyncTaskRunner(Runnable runnable) {
    LoggingRunnable wrapper = new LoggingRunnable(
        runnable,
        mThreadWorkLoggerLazy.get(),
        "AndroidThreadUtil");
    return new AsyncTaskRunner(wrapper);
  }
}

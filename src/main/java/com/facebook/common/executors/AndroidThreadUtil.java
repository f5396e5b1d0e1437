package com.facebook.common.executors;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Interface for running tasks on the UI thread and on background threads.
 */
public interface AndroidThreadUtil {

  /** Assert that this method is being run on UI thread when executed */
  void assertOnUiThread();

  /** Assert that this method is being run on a non-UI thread when executed */
  void assertOnNonUiThread();

  /** Returns whether the calling thread is the UI thread. */
  boolean isUiThread();

  /** General method for executing a runnable block on worker thread. */
  @Deprecated
  void runOnNonUiThread(Runnable runnable);

  /** Method for executing the runnable block on UI thread. */
  void runOnUiThread(Runnable runnable);

  /**
   * Posts the runnable to a worker thread.
   */
  @Deprecated
  void postToWorkerThread(Runnable runnable);

  /**
   * Run some long synchronous work on a dedicated background thread with the given name.
   */
  void runOnNonUiHandlerThread(String threadName, Runnable runnable);

  /**
   * Posts small work to the UI thread.
   */
  void postToUiThread(Runnable runnable);

  /**
   * Posts small work to the UI thread, to run after at least delayMs have passed.
   */
  void postToUiThread(Runnable runnable, long delayMs);

  /**
   * Perform small work on the current worker thread described as being accessible via
   * new Handler(). The small work will be sequenced as a Runnable on the current work thread's
   * Handler's Looper.
   */
  void postToCurrentHandlerThread(Runnable runnable);

  /**
   * Perform small work on the current worker thread described as being accessible via
   * new Handler(). The small work will be sequenced as a Runnable on the current work thread's
   * Handler's Looper after at LEAST delayMs have passed.
   */
  void postToCurrentHandlerThread(Runnable runnable, long delayMs);

  /**
   * Add a {@link FutureCallback} that will run on the same thread that the function is
   * called on. The calling thread must have a Looper.
   */
  <T> void addCallbackOnHandlerThread(
      ListenableFuture<T> future,
      FutureCallback<? super T> callback);

  /**
   * Sleep the calling thread for at least the number of milliseconds.
   */
  public void sleep(long timeMillis) throws InterruptedException;

  /**
   * Sleep the calling thread for at least the number of milliseconds and nanoseconds.
   */
  public void sleep(long millis, int nanos) throws InterruptedException;
}

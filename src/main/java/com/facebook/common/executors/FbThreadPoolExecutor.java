/*
 * Runs tasks on a standard thread pool, but wraps each Runnable or Callable that reaches
 * newTaskFor in a logging wrapper tied to a ThreadWorkLogger before the base class turns it into a
 * future. The static factories build pools with a fixed thread count over an unbounded queue. Both
 * shutdown methods throw, so an instance cannot be stopped through them.
 */
package com.facebook.common.executors;

import android.annotation.TargetApi;
import android.os.Build;

import com.facebook.inject.Lazy;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An ExecutorService similar to {@link java.util.concurrent.ThreadPoolExecutor}.
 */

public class FbThreadPoolExecutor extends ThreadPoolExecutor {

  /**
   * Read on every task submission rather than at construction, so the logger is not needed while
   * the pool is being built.
   */
  private final Lazy<ThreadWorkLogger> mThreadWorkLoggerLazy;

  /**
   * Fixed to this class's simple name, so every wrapped task carries the same label even in
   * subclasses.
   */
  private static final String LOGGING_NAME = FbThreadPoolExecutor.class.getSimpleName();

  public FbThreadPoolExecutor(
      int corePoolSize,
      int maximumPoolSize,
      long keepAliveTime,
      TimeUnit unit,
      BlockingQueue<Runnable> workQueue,
      ThreadFactory threadFactory,
      Lazy<ThreadWorkLogger> threadWorkLoggerLazy) {
    super(
        corePoolSize,
        maximumPoolSize,
        keepAliveTime,
        unit,
        workQueue,
        threadFactory);
    mThreadWorkLoggerLazy = threadWorkLoggerLazy;
  }

  /**
   * One thread, zero keep-alive and an unbounded queue, so tasks run one at a time in submission
   * order.
   */
  public static FbThreadPoolExecutor newSingleThreadExecutor(
      ThreadFactory threadFactory, Lazy<ThreadWorkLogger> threadWorkLoggerLazy) {
    return new FbThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(),
        threadFactory,
        threadWorkLoggerLazy);
  }

  /**
   * Core and maximum sizes are both nThreads; with an unbounded queue, extra tasks wait instead of
   * adding threads.
   */
  public static FbThreadPoolExecutor newFixedThreadPool(
      int nThreads,
      ThreadFactory threadFactory,
      Lazy<ThreadWorkLogger> threadWorkLoggerLazy) {
    return new FbThreadPoolExecutor(
        nThreads,
        nThreads,
        0L,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(),
        threadFactory,
        threadWorkLoggerLazy);
  }

  /**
   * Reached through the base class's submit and invoke methods; tasks handed straight to execute
   * are not wrapped.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T defaultValue) {
    LoggingRunnable loggingRunnable = new LoggingRunnable(
        runnable,
        mThreadWorkLoggerLazy.get(),
        LOGGING_NAME);

    return super.newTaskFor(loggingRunnable, defaultValue);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
    LoggingCallable<T> loggingCallable = new LoggingCallable<T>(
        callable,
        mThreadWorkLoggerLazy.get(),
        LOGGING_NAME);

    return super.newTaskFor(loggingCallable);
  }

  @Override
  public void shutdown() {
    // Any call throws and leaves the pool running, so its threads stay alive.
    throw new IllegalStateException(
        "should never shut down " + this.getClass().getName());
  }

  @Override
  public List<Runnable> shutdownNow() {
    throw new IllegalStateException(
        "should never shut down " + this.getClass().getName());
  }
}

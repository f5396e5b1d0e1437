/*
 * Runs scheduled work on a thread pool, wrapping each Runnable in a LoggingRunnable and each
 * Callable in a LoggingCallable that report to the ThreadWorkLogger under this class's simple
 * name, before the superclass queues it.
 */
package com.facebook.common.executors;

import com.facebook.inject.Lazy;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A {@link ScheduledThreadPoolExecutor} whose tasks report to the ThreadWorkLogger, like
 * {@link FbThreadPoolExecutor}. execute() and submit() go through schedule() with no delay, so every
 * task is wrapped.
 */
public class FbScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

  private static final String LOGGING_NAME = FbScheduledThreadPoolExecutor.class.getSimpleName();

  /**
   * get() is called only when a task is scheduled, never in the constructor.
   */
  private final Lazy<ThreadWorkLogger> mThreadWorkLoggerLazy;

  public FbScheduledThreadPoolExecutor(
      int corePoolSize,
      ThreadFactory threadFactory,
      Lazy<ThreadWorkLogger> threadWorkLoggerLazy) {
    super(corePoolSize, threadFactory);
    mThreadWorkLoggerLazy = threadWorkLoggerLazy;
  }

  @Override
  public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
    return super.schedule(wrap(command), delay, unit);
  }

  @Override
  public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
    // wrap() takes only Runnables, so the Callable is wrapped here directly.
    return super.schedule(
        new LoggingCallable<V>(callable, mThreadWorkLoggerLazy.get(), LOGGING_NAME),
        delay,
        unit);
  }

  @Override
  public ScheduledFuture<?> scheduleAtFixedRate(
      Runnable command, long initialDelay, long period, TimeUnit unit) {
    // The command is wrapped once, so every periodic run goes through the same LoggingRunnable.
    return super.scheduleAtFixedRate(wrap(command), initialDelay, period, unit);
  }

  @Override
  public ScheduledFuture<?> scheduleWithFixedDelay(
      Runnable command, long initialDelay, long delay, TimeUnit unit) {
    return super.scheduleWithFixedDelay(wrap(command), initialDelay, delay, unit);
  }

  private Runnable wrap(Runnable command) {
    // The logger is fetched again for each task rather than kept in a field.
    return new LoggingRunnable(command, mThreadWorkLoggerLazy.get(), LOGGING_NAME);
  }
}

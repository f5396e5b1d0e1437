package com.facebook.common.executors;

import java.util.concurrent.Callable;

/**
 * Calls a Callable and reports its start and end, and whether it returned normally, to a
 * ThreadWorkLogger.
 */
public class LoggingCallable<T> implements Callable<T> {
  private final Callable<T> mCallable;
  private final ThreadWorkLogger mThreadWorkLogger;
  private final String mType;

  public LoggingCallable(Callable<T> callable, ThreadWorkLogger threadWorkLogger, String type) {
    mCallable = callable;
    mThreadWorkLogger = threadWorkLogger;
    mType = type;
  }

  @Override
  public T call() throws Exception {
    ThreadWorkLogger.StatsCollector collector =
        mThreadWorkLogger.taskStarted(mType, mCallable.getClass().getName());
    boolean succeeded = false;
    try {
      T result = mCallable.call();
      succeeded = true;
      return result;
    } finally {
      collector.taskFinished(succeeded);
    }
  }
}

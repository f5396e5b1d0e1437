package com.facebook.common.executors;

/**
 * Runs a Runnable and reports its start and end, and whether it ended normally, to a
 * ThreadWorkLogger.
 */
public class LoggingRunnable implements Runnable {
  private final Runnable mRunnable;
  private final ThreadWorkLogger mThreadWorkLogger;
  private final String mType;

  public LoggingRunnable(Runnable runnable, ThreadWorkLogger threadWorkLogger, String type) {
    mRunnable = runnable;
    mThreadWorkLogger = threadWorkLogger;
    mType = type;
  }

  @Override
  public void run() {
    ThreadWorkLogger.StatsCollector collector =
        mThreadWorkLogger.taskStarted(mType, mRunnable.getClass().getName());
    boolean succeeded = false;
    try {
      mRunnable.run();
      succeeded = true;
    } finally {
      collector.taskFinished(succeeded);
    }
  }
}

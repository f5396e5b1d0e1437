package com.facebook.backgroundtasks;

import com.facebook.common.executors.ThreadWorkLogger;
import com.facebook.common.time.Clock;

import javax.annotation.Nullable;

/**
 * What the BackgroundTaskRunner keeps about one task: its failures in a row and when it may run
 * again after them, whether it had its chance since all tasks were last let run, and the stats of
 * the run in progress. Named by its task's name.
 */
class TaskInfo {
  private static final long NO_TIME = -1;

  private final BackgroundTask mTask;
  private int mConsecutiveFailedCount;
  private long mNextTimeToRun = NO_TIME;
  private boolean mHadChanceToRunSinceForceRunAllWasRequested;
  @Nullable private ThreadWorkLogger.StatsCollector mStatsCollector;

  TaskInfo(BackgroundTask task) {
    mTask = task;
  }

  BackgroundTask getTask() {
    return mTask;
  }

  boolean getLastRunFailed() {
    return mConsecutiveFailedCount > 0;
  }

  /**
   * When the delay after the last failure ends, or -1 when the last run did not fail.
   */
  long getNextTimeToRun() {
    return mNextTimeToRun;
  }

  boolean waitingForFailureDelayToPass(Clock clock) {
    return mNextTimeToRun != NO_TIME && clock.now() < mNextTimeToRun;
  }

  void resetConsecutiveFailedCount() {
    mConsecutiveFailedCount = 0;
    mNextTimeToRun = NO_TIME;
  }

  /**
   * The delay doubles with each failure in a row, from minDelayMs up to maxDelayMs.
   */
  void updateNextRunTimeAfterFailure(Clock clock, long minDelayMs, long maxDelayMs) {
    mConsecutiveFailedCount++;
    long delayMs = minDelayMs;
    for (int i = 1; i < mConsecutiveFailedCount && delayMs < maxDelayMs; i++) {
      delayMs *= 2;
    }
    mNextTimeToRun = clock.now() + Math.min(delayMs, maxDelayMs);
  }

  boolean getHadChanceToRunSinceForceRunAllWasRequested() {
    return mHadChanceToRunSinceForceRunAllWasRequested;
  }

  void setHadChanceToRunSinceForceRunAllWasRequested(boolean hadChance) {
    mHadChanceToRunSinceForceRunAllWasRequested = hadChance;
  }

  void setStatsCollector(ThreadWorkLogger.StatsCollector statsCollector) {
    mStatsCollector = statsCollector;
  }

  /**
   * Tells the collector of the current run how it ended; the collector is then let go.
   */
  void reportStats(boolean succeeded) {
    if (mStatsCollector != null) {
      mStatsCollector.taskFinished(succeeded);
      mStatsCollector = null;
    }
  }

  @Override
  public String toString() {
    return mTask.getName();
  }
}

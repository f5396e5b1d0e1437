package com.facebook.common.executors;

import java.util.PriorityQueue;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * {@link PrioritySerialExecutor} over another executor: at most one of its tasks is handed to that
 * executor at a time.
 */
public class PrioritySerialExecutorImpl implements PrioritySerialExecutor {

  private final Executor mExecutor;
  private final PriorityQueue<PrioritizedTask> mTasks = new PriorityQueue<PrioritizedTask>();
  private long mNextSequence;
  private boolean mRunning;

  @Inject
  public PrioritySerialExecutorImpl(@DefaultExecutorService Executor executor) {
    mExecutor = executor;
  }

  @Override
  public void execute(Runnable runnable) {
    execute(runnable, 0);
  }

  @Override
  public synchronized void execute(Runnable runnable, int priority) {
    mTasks.add(new PrioritizedTask(runnable, priority, mNextSequence++));
    if (!mRunning) {
      scheduleNext();
    }
  }

  private synchronized void scheduleNext() {
    final PrioritizedTask task = mTasks.poll();
    mRunning = task != null;
    if (task != null) {
      mExecutor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            task.mRunnable.run();
          } finally {
            scheduleNext();
          }
        }
      });
    }
  }

  private static class PrioritizedTask implements Comparable<PrioritizedTask> {
    private final Runnable mRunnable;
    private final int mPriority;
    private final long mSequence;

    PrioritizedTask(Runnable runnable, int priority, long sequence) {
      mRunnable = runnable;
      mPriority = priority;
      mSequence = sequence;
    }

    @Override
    public int compareTo(PrioritizedTask other) {
      if (mPriority != other.mPriority) {
        return mPriority > other.mPriority ? -1 : 1;
      }
      return mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
    }
  }
}

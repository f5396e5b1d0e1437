/*
 * Queues tasks and hands them one by one to the wrapped executor, so they run in arrival order and
 * never overlap. execute() adds to the queue and starts the chain only when no task is in flight;
 * each task, once done, pulls the next one from its finally block.
 */
package com.facebook.common.executors;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * {@link PrioritySerialExecutor} over another executor: at most one of its tasks is handed to that
 * executor at a time.
 */
public class PrioritySerialExecutorImpl implements PrioritySerialExecutor {

  private final Executor mExecutor;
  private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
  /**
   * True from when a task is handed over until the queue is found empty; read and written only
   * under this object's lock.
   */
  private boolean mRunning;

  @Inject
  public PrioritySerialExecutorImpl(@DefaultExecutorService Executor executor) {
    mExecutor = executor;
  }

  @Override
  public synchronized void execute(Runnable runnable) {
    mTasks.add(runnable);
    if (!mRunning) {
      scheduleNext();
    }
  }

  private synchronized void scheduleNext() {
    final Runnable task = mTasks.poll();
    mRunning = task != null;
    if (task != null) {
      mExecutor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            task.run();
          } finally {
            // In finally so a task that throws still passes the turn to the next one instead of
            // stalling the queue for good.
            scheduleNext();
          }
        }
      });
    }
  }
}

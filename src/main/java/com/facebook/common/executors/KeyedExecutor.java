package com.facebook.common.executors;

import com.facebook.common.time.MonotonicClock;
import com.facebook.debug.log.BLog;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An Executor that accepts queue keys and task keys.  Will execute callables in queues specified by
 * queue keys, and will allow you to retrieve and cancel callables by task keys.
 */
@Singleton
@Deprecated
public class KeyedExecutor {

  // Maximum nesting of runNextTask on one thread before completion listeners are handed to the
  // executor instead of running on the same thread.
  private static final int MAX_RUN_NEXT_TASK_REENTRANCY = 2;
  
  private static final Class<?> TAG = KeyedExecutor.class;

  /**
   * Per thread, so nesting is counted only along one call stack.
   */
  private static final ThreadLocal<AtomicInteger> sInRunNextTaskCount =
      new ThreadLocal<AtomicInteger>() {
        @Override
        protected AtomicInteger initialValue() {
          return new AtomicInteger(0);
        }
      };

  private final ListeningExecutorService executor;
  @GuardedBy("this")
  private final Map<Object, TaskQueue> taskQueues = Maps.newHashMap();
  @GuardedBy("this for writes")
  private final ConcurrentMap<Object, Task> allTasks = new MapMaker().weakValues().makeMap();
  private final MonotonicClock clock;

  /**
   * Constructor.
   *
   * @param executor the executor to run tasks in
   */
  @Inject
  public KeyedExecutor(@DefaultExecutorService ExecutorService executor, MonotonicClock clock) {
    this.executor = MoreExecutors.listeningDecorator(executor);
    this.clock = clock;
  }

  /**
   * Execute a callable in the queue specified by the queue key.
   *
   * @param queueKey the key for the queue
   * @param taskKey the key for the task
   * @param callable the callable to execute
   * @param debugDescription an optional debug description of the task
   * @return a future with the result
   */
  public synchronized <T> ListenableFuture<T> execute(
      Object queueKey,
      Object taskKey,
      Callable<T> callable,
      String debugDescription) {
    TaskQueue taskQueue = taskQueues.get(queueKey);
    if (taskQueue == null) {
      taskQueue = new TaskQueue(queueKey);
      taskQueues.put(queueKey, taskQueue);
    }
    // A duplicate task key still replaces the map entry; the earlier task still runs, but
    // getFutureForKey returns the newer one.
    if (allTasks.containsKey(taskKey)) {
      BLog.w(TAG, "Already contains a callable for key " + taskKey);
    }
    Task<T> task = new Task<T>(queueKey, taskKey, callable, debugDescription, clock);
    allTasks.put(taskKey, task);
    taskQueue.tasks.add(task);
    runNextTask(taskQueue);
    return task.futureTask;
  }

  private synchronized void runNextTask(final TaskQueue taskQueue) {
    // A non-null currentFuture means a task from this queue is running, so tasks of one queue run
    // one at a time in FIFO order while different queues run in parallel.
    if (taskQueue.currentFuture == null) {
      // The completion listener runs on the same thread, unless this thread has re-entered
      // runNextTask more than MAX_RUN_NEXT_TASK_REENTRANCY times; then it goes to the executor.
      final AtomicInteger inRunTaskCounter = sInRunNextTaskCount.get();
      // If currentFuture is already done, the same-thread listener runs inside addListener and
      // re-enters runNextTask. Example: depths 1 and 2 use the same thread; depth 3 exceeds the
      // limit of 2 and hands the listener to executor.
      inRunTaskCounter.incrementAndGet();
      try {
        if (taskQueue.tasks.isEmpty()) {
          // Empty queues are dropped so queue keys do not pile up; the next execute() recreates
          // one.
          taskQueues.remove(taskQueue.queueKey);
        } else {
          final ListeningExecutorService listenableExecutor =
              inRunTaskCounter.get() > MAX_RUN_NEXT_TASK_REENTRANCY
                  ? executor
                  : MoreExecutors.sameThreadExecutor();
          final Task nextTask = taskQueue.tasks.remove();
          // The task always runs on executor; only the listener's executor varies. currentFuture
          // completes after task.futureTask has run, even when the callable throws.
          taskQueue.currentFuture = executor.submit(nextTask);
          taskQueue.currentFuture.addListener(
              new Runnable() {
                @Override
                public void run() {
                  onCurrentTaskCompleted(nextTask, taskQueue);
                }
              },
              listenableExecutor);
        }
      } finally {
        inRunTaskCounter.decrementAndGet();
      }
    }
  }

  private synchronized void onCurrentTaskCompleted(Task task, TaskQueue taskQueue) {
    taskQueue.currentFuture = null;
    // Removes only if the key still maps to this task, so a newer task under the same key keeps
    // its entry.
    allTasks.remove(task.taskKey, task);
    runNextTask(taskQueue);
  }

  /**
   * Get the future of the task with the given key.
   *
   * @return the future, or null if there is no such task or it is complete
   */
  public <T> ListenableFuture<T> getFutureForKey(Object taskKey) {
    // Unsynchronized read of a ConcurrentMap with weak values; an entry can also vanish once its
    // Task is unreachable.
    Task<T> task = allTasks.get(taskKey);
    return task != null ? task.futureTask : null;
  }

  @NotThreadSafe
  private static class TaskQueue {
    final Object queueKey;
    final Queue<Task> tasks = Lists.newLinkedList();
    ListenableFuture<?> currentFuture;

    TaskQueue(Object queueKey) {
      this.queueKey = queueKey;
    }
  }

  @NotThreadSafe
  private static class Task<T> implements Runnable {
    final Object queueKey;
    final Object taskKey;
    private final ListenableFutureTask<T> futureTask;

    private Task(
        Object queueKey,
        Object taskKey,
        Callable<T> callable,
        String debugDescription,
        MonotonicClock clock) {
      TracedCallable<T> wrappedCallable = TracedCallable.create(callable, TAG, clock);
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append(queueKey);
      if (debugDescription != null) {
        nameBuilder.append(" (").append(debugDescription).append(')');
      }
      // Example: queue key q1 with description load gives the name "q1 (load)"; a null description
      // gives "q1".
      wrappedCallable.setName(nameBuilder.toString());
      futureTask = ListenableFutureTask.create(wrappedCallable);
      this.queueKey = queueKey;
      this.taskKey = taskKey;
    }

    @Override
    public void run() {
      futureTask.run();
    }
  }
}

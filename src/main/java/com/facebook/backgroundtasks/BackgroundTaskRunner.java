/*
 * Runs a fixed set of background tasks one at a time on an idle executor and decides when the next
 * attempt happens. The constructor sorts the tasks with TopologicalSort, using edges from each
 * dependency to its dependents, and hands each task this runner as its callback. Triggers such as
 * start, ping, a queue becoming empty, the end of user interaction or a return to the foreground
 * go through two single-queued runnables. These compute a delay and then reach
 * runAnyBackgroundTasks through the scheduled executor and then the idle executor. runOnePass
 * starts the next ready task in round-robin order. The future's callback clears mCurrentTask,
 * records any failure backoff and schedules the next attempt.
 */
package com.facebook.backgroundtasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.analytics.AnalyticsConfig;
import com.facebook.analytics.performance.MarkerConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.collect.TopologicalSort;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.ThreadWorkLogger;
import com.facebook.common.time.Clock;
import com.facebook.common.userinteraction.UserInteractionController;
import com.facebook.common.userinteraction.UserInteractionListener;
import com.facebook.debug.log.BLog;
import com.facebook.debug.log.WtfToken;
import com.facebook.fbservice.service.BlueServiceQueueHook;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Manages the running of all background tasks, taking care of:
 * (1) figuring out dependencies between tasks and running tasks in the proper order
 * (2) delaying tasks after failures
 * (3) giving each task the chance to run at least once after a force-run of all tasks
 * (4) ensuring tasks are only run when the user isn't interacting
 * (5) ensuring each task is only run when it wants to be run AND it is enabled, its
 * queues are idle and its prerequisites are satisfied
 */
@ThreadSafe
public class BackgroundTaskRunner implements BackgroundTaskRunnerCallback, BlueServiceQueueHook {
  /**
   * Used as the log tag and as the prefix of performance marker names, which have the form
   * "BackgroundTaskRunner.<task class simple name>".
   */
  private static Class<?> TAG = BackgroundTaskRunner.class;
  /**
   * Shared by every BLog.wtf report that reportTaskException makes.
   */
  private static final WtfToken taskThrewWtfToken = new WtfToken();
  /**
   * Appended to the wtf category when a task's start call throws or its future fails.
   */
  private static final String TASK_FUNCTION_NAME_START = "start";
  /**
   * Appended to the wtf category when a task's wantsToBeRunNow throws.
   */
  private static final String TASK_FUNCTION_NAME_WANTS_TO_BE_RUN_NOW = "wantsToBeRunNow";

  /**
   * At most one copy of this runnable is pending on the idle executor at a time, so bursts of
   * triggers collapse into one rescheduling.
   */
  private final SingularlyQueuedRunnable mRunnableEnsureBackgroundTasksScheduledInNonUiThread =
      new RunnableEnsureBackgroundTasksScheduledInNonUiThread();
  /**
   * Like the runnable above, but it first clears every task's had-chance flag, which makes
   * calculateDelayToNextRun return 0.
   */
  private final SingularlyQueuedRunnable mRunnableLetAllTasksRunOnceWithNoDelay =
      new RunnableLetAllTasksRunOnceWithNoDelay();

  private final ExecutorService mIdleExecutor;
  /**
   * Pending delayed run; each reschedule cancels and replaces it, and the runnable sets it to null
   * when it fires.
   */
  private Future<?> mScheduledFuture;
  private final ScheduledExecutorService mScheduledExecutorService;
  private final UserInteractionController mUserInteractionController;
  private final AppStateManager mAppStateManager;
  private final LocalBroadcastManager mLocalBroadcastManager;
  private final BackgroundTaskController mBackgroundTaskController;
  private final BackgroundTaskPrerequisiteChecker mBackgroundTaskPrerequisiteChecker;
  private final AndroidThreadUtil mAndroidThreadUtil;
  private final Clock mClock;
  private final AnalyticsConfig mAnalyticsConfig;
  private final PerformanceLogger mPerformanceLogger;
  private final ThreadWorkLogger mThreadWorkLogger;
  private final long mMinDelayAfterFailureMs;
  private final long mMaxDelayAfterFailureMs;
  private final long mMaxDelayUntilNextRunMs;
  private final FutureCallback<BackgroundResult> mTaskFutureCallback = new TaskFutureCallback();
  /**
   * Used as a set of queues that have pending operations. onOperationQueued adds a key and
   * onQueueEmpty removes it; the value is always true.
   */
  private final Map<Class<? extends Annotation>, Boolean> mQueuesNotIdle;
  /**
   * Built once in the constructor in TopologicalSort order; getNextTaskInfoToRun walks it
   * round-robin.
   */
  private final List<TaskInfo> mSortedTaskInfoList;
  /**
   * Keyed by TaskInfo.toString() and looked up by dependency name in hasAnyDependencyFailed.
   */
  private final Map<String, TaskInfo> mTaskInfoMap;
  private final UserInteractionListener mUserInteractionListener;

  /**
   * Round-robin cursor that points just past the last task handed out, so the next pass starts
   * with a different task.
   */
  private int mNextIndex;
  /**
   * Last seen backgrounded state; onUserActivityStateMaybeChanged acts only when a new reading
   * differs from it.
   */
  private boolean mAppBackgrounded;
  /**
   * Non-null from the moment a task is started until its completion is handled; while set,
   * runAnyBackgroundTasks starts nothing else.
   */
  @Nullable private TaskInfo mCurrentTask;
  /**
   * Idle-executor step submitted by the scheduled runnable; it is cancelled on reschedule if it
   * has not begun.
   */
  @Nullable private Future<?> mIdleTaskFuture;

  public BackgroundTaskRunner(
      ExecutorService idleExecutor,
      ScheduledExecutorService scheduledExecutorService,
      UserInteractionController userInteractionController,
      AppStateManager appStateManager,
      LocalBroadcastManager localBroadcastManager,
      Set<BackgroundTask> allBackgroundTasks,
      BackgroundTaskController backgroundTaskController,
      BackgroundTaskPrerequisiteChecker backgroundTaskPrerequisiteChecker,
      AndroidThreadUtil androidThreadUtil,
      Clock clock,
      AnalyticsConfig analyticsConfig,
      PerformanceLogger performanceLogger,
      ThreadWorkLogger threadWorkLogger,
      long minDelayAfterFailureMs,
      long maxDelayAfterFailureMs,
      long maxDelayUntilNextRunMs) {
    // Rejects an empty task set, a non-positive minimum failure delay and a minimum that exceeds
    // the maximum; maxDelayUntilNextRunMs is not checked.
    Preconditions.checkArgument(!allBackgroundTasks.isEmpty());
    Preconditions.checkArgument(minDelayAfterFailureMs > 0);
    Preconditions.checkArgument(minDelayAfterFailureMs <= maxDelayAfterFailureMs);

    mIdleExecutor = idleExecutor;
    mScheduledExecutorService = scheduledExecutorService;
    mUserInteractionController = userInteractionController;
    mAppStateManager = appStateManager;
    mLocalBroadcastManager = localBroadcastManager;
    mBackgroundTaskController = backgroundTaskController;
    mBackgroundTaskPrerequisiteChecker = backgroundTaskPrerequisiteChecker;
    mAndroidThreadUtil = androidThreadUtil;
    mClock = clock;
    mAnalyticsConfig = analyticsConfig;
    mPerformanceLogger = performanceLogger;
    mThreadWorkLogger = threadWorkLogger;
    mMinDelayAfterFailureMs = minDelayAfterFailureMs;
    mMaxDelayAfterFailureMs = maxDelayAfterFailureMs;
    mMaxDelayUntilNextRunMs = maxDelayUntilNextRunMs;
    mQueuesNotIdle = Maps.newConcurrentMap();
    // makeNodes throws IllegalArgumentException here if any task names a dependency that no task
    // in the set has.
    mSortedTaskInfoList = makeTaskInfos(allBackgroundTasks);
    mTaskInfoMap = makeTaskInfoMap(mSortedTaskInfoList);
    // init runs only after both lookup structures exist, so a task that calls ping from init finds
    // the runner fully built.
    for (TaskInfo taskInfo : mSortedTaskInfoList) {
      taskInfo.getTask().init(this);
    }
    mNextIndex = 0;

    mUserInteractionListener = new UserInteractionListener() {
      @Override
      public void onUserInteractionStateChanged(boolean isInteracting) {
        BackgroundTaskRunner.this.onUserInteractionStateChanged(isInteracting);
      }
    };
    mUserInteractionController.addInteractionListener(mUserInteractionListener);

    // Re-check scheduling when the app may have moved between foreground and background.
    mLocalBroadcastManager.registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            BackgroundTaskRunner.this.onUserActivityStateMaybeChanged();
          }
        },
        new IntentFilter(AppStateManager.USER_MAYBE_BECAME_ACTIVE_OR_INACTIVE_IN_APP));

    // Seeds the state so that the first broadcast triggers scheduling only if the state actually
    // changed.
    mAppBackgrounded = mAppStateManager.isAppBackgrounded();
  }

  private static List<TaskInfo> makeTaskInfos(Iterable<BackgroundTask> allBackgroundTasks) {
    Collection<TopologicalSort.Node<BackgroundTask>> nodes = makeNodes(allBackgroundTasks);
    List<TopologicalSort.Node<BackgroundTask>> sortedNodes = TopologicalSort.sort(nodes);
    ImmutableList.Builder<TaskInfo> sortedTaskInfosBuilder = ImmutableList.builder();
    for (TopologicalSort.Node<BackgroundTask> node : sortedNodes) {
      sortedTaskInfosBuilder.add(new TaskInfo(node.item));
    }
    return sortedTaskInfosBuilder.build();
  }

  private static Collection<TopologicalSort.Node<BackgroundTask>> makeNodes(
      Iterable<BackgroundTask> allBackgroundTasks) {
    // Keyed by getName(); if two tasks share a name, the later put replaces the earlier node, so
    // only one of them is scheduled.
    Map<String, TopologicalSort.Node<BackgroundTask>> nodes = Maps.newHashMap();
    for (BackgroundTask task : allBackgroundTasks) {
      nodes.put(task.getName(), new TopologicalSort.Node<BackgroundTask>(task));
    }
    for (TopologicalSort.Node<BackgroundTask> node : nodes.values()) {
      for (String depName : node.item.getDependencies()) {
        TopologicalSort.Node<BackgroundTask> depNode = nodes.get(depName);
        if (depNode == null) {
          throw new IllegalArgumentException("Missing node for dependency: " + depName);
        } else {
          // The edge goes from the dependency to the dependent, which is what TopologicalSort.sort
          // is given to order.
          depNode.addOutgoingEdge(node);
        }
      }
    }

    return nodes.values();
  }

  private static Map<String, TaskInfo> makeTaskInfoMap(Iterable<TaskInfo> taskInfoList) {
    // ImmutableMap.Builder.build() throws IllegalArgumentException if two TaskInfos have the same
    // toString().
    ImmutableMap.Builder<String, TaskInfo> builder = ImmutableMap.builder();
    for (TaskInfo taskInfo : taskInfoList) {
      builder.put(taskInfo.toString(), taskInfo);
    }
    return builder.build();
  }

  @VisibleForTesting
  /* package */ List<TaskInfo> getSortedTaskInfoList() {
    return mSortedTaskInfoList;
  }

  public void start() {
    // Forces every task to be considered with zero delay on the idle executor.
    letAllTasksRunOnceWithNoDelay();
  }

  /**
   * Callback for use by individual background tasks. Call this method if
   * wantsToBeRunNow would now return true but previously returned false.
   * It's safe to call this method in case of doubt. Just keep in mind that
   * this might perform some work on the background thread after calling.
   */
  @Override
  public void ping() {
    letAllTasksRunOnceWithNoDelay();
  }

  /**
   * Ensures that there will be an attempt to start a new BackgroundTask very
   * shortly. Callable from any thread.
   */
  private void letAllTasksRunOnceWithNoDelay() {
    mRunnableLetAllTasksRunOnceWithNoDelay.submitToExecutorService(mIdleExecutor);
  }

  private void ensureBackgroundTasksScheduled() {
    mRunnableEnsureBackgroundTasksScheduledInNonUiThread.submitToExecutorService(mIdleExecutor);
  }

  public void onOperationQueued(Class<? extends Annotation> queueName) {
    // Only marks the queue as busy. No rescheduling is needed because canBeRun simply rejects
    // tasks that wait on this queue.
    mQueuesNotIdle.put(queueName, true);
  }

  public void onQueueEmpty(Class<? extends Annotation> queueName) {
    // Remove first, then force-run, so tasks that were blocked on this queue see it idle when they
    // are re-evaluated.
    mQueuesNotIdle.remove(queueName);
    letAllTasksRunOnceWithNoDelay();
  }

  private void onUserInteractionStateChanged(boolean isInteracting) {
    // Only the end of interaction reschedules; while the user interacts, runAnyBackgroundTasks
    // returns early instead.
    if (!isInteracting) {
      ensureBackgroundTasksScheduled();
    }
  }

  @VisibleForTesting
  void onUserActivityStateMaybeChanged() {
    boolean backgrounded = mAppStateManager.isAppBackgrounded();
    // Acts only on a transition. Moving to the foreground reschedules; moving to the background
    // does nothing here.
    if (mAppBackgrounded != backgrounded) {
      mAppBackgrounded = backgrounded;
      if (!mAppBackgrounded) {
        ensureBackgroundTasksScheduled();
      }
    }
  }

  @VisibleForTesting
  void scheduleRunTasksDelayed(long delayMs) {
    // Two hops: after the delay on the scheduled executor, the work is submitted to the idle
    // executor, where the tasks actually run. Each hop clears its own future field first, so a
    // later reschedule does not cancel a step that has already begun.
    mScheduledFuture = mScheduledExecutorService.schedule(new Runnable() {
      @Override
      public void run() {
        mScheduledFuture = null;
        mIdleTaskFuture = mIdleExecutor.submit(new Runnable() {
          @Override
          public void run() {
            mIdleTaskFuture = null;
            runAnyBackgroundTasks();
          }
        });
      }
    }, delayMs, TimeUnit.MILLISECONDS);
  }

  @VisibleForTesting
  void assertOnBackgroundThread() {
    mAndroidThreadUtil.assertOnNonUiThread();
  }

  private void ensureBackgroundTasksScheduledInNonUiThread() {
    assertOnBackgroundThread();
    // cancel(false) stops pending steps without interrupting one that is running, and the fresh
    // schedule then replaces them with a newly computed delay.
    if (mScheduledFuture != null) {
      mScheduledFuture.cancel(false);
      mScheduledFuture = null;
    }
    if (mIdleTaskFuture != null) {
      mIdleTaskFuture.cancel(false);
      mIdleTaskFuture = null;
    }
    scheduleRunTasksDelayed(calculateDelayToNextRun());
  }

  @VisibleForTesting
  long calculateDelayToNextRun() {
    long delay;
    final long now = mClock.now();
    long minAllTasksNextRunTime = now + mMaxDelayUntilNextRunMs;
    for (TaskInfo taskInfo : mSortedTaskInfoList) {
      if (!taskInfo.getHadChanceToRunSinceForceRunAllWasRequested()) {
        return 0;
      }
    }

    for (TaskInfo taskInfo : mSortedTaskInfoList) {
      if (isReadyToRun(taskInfo)) {
        long taskNextRunTime = taskInfo.getNextTimeToRun();
        if (taskNextRunTime != -1) {
          minAllTasksNextRunTime = Math.min(minAllTasksNextRunTime, taskNextRunTime);
        }
      }
    }
    delay = Math.max(0, minAllTasksNextRunTime - now);
    return delay;
  }

  @VisibleForTesting
  synchronized void runAnyBackgroundTasks() {
    assertOnBackgroundThread();
    // When this returns early because of interaction, the interaction listener reschedules once
    // the user stops.
    if (mCurrentTask != null || mUserInteractionController.isUserInteracting()) {
      return;
    }

    ListenableFuture<BackgroundResult> listenableFuture = runOnePass();
    if (listenableFuture != null) {
      // The callback runs on the idle executor, so the completion handlers pass
      // assertOnBackgroundThread.
      Futures.addCallback(listenableFuture, mTaskFutureCallback, mIdleExecutor);
    } else {
      // Nothing was started, so schedule the next attempt using the computed delay.
      ensureBackgroundTasksScheduled();
    }
  }

  /**
   * Get the current task and clear the reference to it.
   *
   * @return the TaskInfo containing the currently running task.
   */
  private TaskInfo getAndClearCurrentTask() {
    Preconditions.checkNotNull(mCurrentTask);
    TaskInfo taskInfo = mCurrentTask;
    mCurrentTask = null;
    return taskInfo;
  }

  private class TaskFutureCallback implements FutureCallback<BackgroundResult> {
    @Override
    public void onSuccess(BackgroundResult result) {
      onTaskCompletedSuccessfully(result);
    }

    @Override
    public void onFailure(Throwable t) {
      handleTaskException(t, true);
    }
  }

  private void onTaskCompletedSuccessfully(BackgroundResult result) {
    assertOnBackgroundThread();
    TaskInfo taskInfo = getAndClearCurrentTask();
    String taskName = taskInfo.getTask().getClass().getSimpleName();
    // Marker names must match the markStart call in runOnePass for the pair to correspond.
    if (mAnalyticsConfig.isEmployeeAnalyticsEnabled()) {
      mPerformanceLogger.markStop(TAG.getSimpleName() + "." + taskName);
    }
    // The future completed, so stats count this as a success even if result.successful is false.
    taskInfo.reportStats(true);
    BLog.d(TAG, "Task %s completed successfully", taskName);

    if (result.successful) {
      taskInfo.resetConsecutiveFailedCount();
    } else {
      // A result with successful=false still pushes the next run back with failure backoff, but it
      // does not count as a thrown failure.
      taskInfo.updateNextRunTimeAfterFailure(
          mClock,
          mMinDelayAfterFailureMs,
          mMaxDelayAfterFailureMs);
    }
    // Called directly instead of through the single-queued runnable because this code is already
    // on the idle executor.
    ensureBackgroundTasksScheduledInNonUiThread();
  }

  /**
   * reschedule is false when start() threw synchronously inside runOnePass; runOnePass then
   * returns null and runAnyBackgroundTasks reschedules on its own.
   */
  private void onTaskCompletedWithFailure(Throwable t, boolean reschedule) {
    assertOnBackgroundThread();
    TaskInfo taskInfo = getAndClearCurrentTask();
    if (mAnalyticsConfig.isEmployeeAnalyticsEnabled()) {
      mPerformanceLogger.markFail(new MarkerConfig(
          (TAG.getSimpleName() + "." + taskInfo.getTask().getClass().getSimpleName()))
              .setLoggingParams(
                  ImmutableMap.of(
                      "exception",
                      (t == null || t.getMessage() == null) ? "null" : t.getMessage())));
    }
    taskInfo.reportStats(false);
    reportTaskException(TASK_FUNCTION_NAME_START, taskInfo, t);
    taskInfo.updateNextRunTimeAfterFailure(
        mClock,
        mMinDelayAfterFailureMs,
        mMaxDelayAfterFailureMs);
    if (reschedule) {
      ensureBackgroundTasksScheduledInNonUiThread();
    }
  }

  @VisibleForTesting
  void handleTaskException(Throwable t, boolean reschedule) {
    onTaskCompletedWithFailure(t, reschedule);
  }

  @Nullable
  private ListenableFuture<BackgroundResult> runOnePass() {
    for (int i = 0; i < mSortedTaskInfoList.size(); i++) {
      TaskInfo taskInfo = getNextTaskInfoToRun();
      if (taskInfo == null) {
        BLog.d(TAG, "No more tasks to run");
        return null;
      }
      BLog.d(TAG, "Running %s", taskInfo);

      // Set before start so that getAndClearCurrentTask in the failure path finds this task.
      mCurrentTask = taskInfo;
      boolean isEmployeeLoggingEnabled = mAnalyticsConfig.isEmployeeAnalyticsEnabled();
      ListenableFuture<BackgroundResult> future;
      try {
        if (isEmployeeLoggingEnabled) {
          mPerformanceLogger.markStart(
              TAG.getSimpleName() + "." + mCurrentTask.getTask().getClass().getSimpleName());
        }
        taskInfo.setStatsCollector(
            mThreadWorkLogger.taskStarted(
                "BackgroundTask", taskInfo.getTask().getName()));
        future = mCurrentTask.getTask().start();
      } catch (Throwable t) {
        handleTaskException(t, false);
        return null;
      }
      if (future == null) {
        if (isEmployeeLoggingEnabled) {
          mPerformanceLogger.markStop(
              TAG.getSimpleName() + "." + mCurrentTask.getTask().getClass().getSimpleName());
        }
        taskInfo.reportStats(true);
        getAndClearCurrentTask();
      } else {
        BLog.d(TAG, "Task started");
        return future;
      }
    }
    return null;
  }

  @Nullable
  private TaskInfo getNextTaskInfoToRun() {
    int size = mSortedTaskInfoList.size();
    for (int i = 0; i < size; i++) {
      int nextIndex = (mNextIndex + i) % size;
      TaskInfo taskInfo = mSortedTaskInfoList.get(nextIndex);
      taskInfo.setHadChanceToRunSinceForceRunAllWasRequested(true);
      if (!taskInfo.waitingForFailureDelayToPass(mClock) && isReadyToRun(taskInfo)) {
        mNextIndex = (nextIndex + 1) % size;
        return taskInfo;
      }
    }
    return null;
  }

  @VisibleForTesting
  void handleExceptionInTaskWantsToBeRunNow(TaskInfo taskInfo, Throwable t) {
    reportTaskException(TASK_FUNCTION_NAME_WANTS_TO_BE_RUN_NOW, taskInfo, t);
  }

  private boolean isReadyToRun(TaskInfo taskInfo) {
    // The runner's own conditions are checked before the task is asked via wantsToBeRunNow.
    if (!canBeRun(taskInfo)) {
      return false;
    }

    try {
      // An exception from wantsToBeRunNow is reported and the task is treated as not ready.
      return taskInfo.getTask().wantsToBeRunNow();
    } catch (Throwable t) {
      handleExceptionInTaskWantsToBeRunNow(taskInfo, t);
    }
    return false;
  }

  private boolean canBeRun(TaskInfo taskInfo) {
    // The && chain short-circuits, so the prerequisite checker is consulted only when the other
    // three checks pass.
    return !hasAnyDependencyFailed(taskInfo) &&
        !isTaskDisabled(taskInfo) &&
        areRelevantQueuesIdle(taskInfo) &&
        arePrerequisitesSatisfied(taskInfo);
  }

  private boolean hasAnyDependencyFailed(TaskInfo taskInfo) {
    // A dependency whose last run failed blocks this task until that dependency's state changes.
    Set<String> dependencies = taskInfo.getTask().getDependencies();
    for (String depName : dependencies) {
      TaskInfo depTaskInfo = mTaskInfoMap.get(depName);
      if (depTaskInfo.getLastRunFailed()) {
        return true;
      }
    }
    return false;
  }

  private boolean isTaskDisabled(TaskInfo taskInfo) {
    return mBackgroundTaskController.isTaskDisabled(taskInfo.getTask());
  }

  private boolean areRelevantQueuesIdle(TaskInfo taskInfo) {
    Set<Class<? extends Annotation>> queuesThatNeedToBeIdle =
        taskInfo.getTask().getServiceQueuesThatNeedToBeIdle();
    for (Class<? extends Annotation> queueName : queuesThatNeedToBeIdle) {
      // Any single busy queue blocks the task; a task with no required queues always passes.
      if (mQueuesNotIdle.containsKey(queueName)) {
        return false;
      }
    }
    return true;
  }

  private boolean arePrerequisitesSatisfied(TaskInfo taskInfo) {
    return mBackgroundTaskPrerequisiteChecker
        .arePrerequisiteSatisfied(taskInfo.getTask());
  }

  private static void reportTaskException(
      String functionName,
      TaskInfo taskInfo,
      Throwable throwable) {
    // The wtf category has the form "BackgroundTaskRunner_<taskInfo>_<function name>", so each
    // task and call site is reported separately.
    BLog.wtf(
        taskThrewWtfToken,
        TAG.getSimpleName() + "_" + taskInfo + "_" + functionName,
        "Task threw exception",
        throwable);
  }

  // --------------------------------------- Private classes ---------------------------------------

  private abstract class SingularlyQueuedRunnable implements Runnable {
    /**
     * True from a successful submit until run begins, so repeated submits in between are dropped.
     */
    private final AtomicBoolean mIsQueued = new AtomicBoolean();

    public void submitToExecutorService(ExecutorService executorService) {
      if (mIsQueued.compareAndSet(false, true)) {
        executorService.submit(this);
      }
    }

    @Override
    public final void run() {
      // The flag is reset before the work runs, so a submit made during the work queues a new run
      // instead of being lost. The check fails if run is invoked without going through
      // submitToExecutorService.
      Preconditions.checkState(mIsQueued.getAndSet(false));
      runAfterQueuedFlagIsReset();
    }

    public abstract void runAfterQueuedFlagIsReset();
  }

  private class RunnableEnsureBackgroundTasksScheduledInNonUiThread
      extends SingularlyQueuedRunnable {
    @Override
    public void runAfterQueuedFlagIsReset() {
      ensureBackgroundTasksScheduledInNonUiThread();
    }
  }

  private class RunnableLetAllTasksRunOnceWithNoDelay extends SingularlyQueuedRunnable {
    @Override
    public void runAfterQueuedFlagIsReset() {
      // Clearing the flags makes calculateDelayToNextRun return 0 until getNextTaskInfoToRun has
      // examined every task again.
      for (TaskInfo taskInfo : mSortedTaskInfoList) {
        taskInfo.setHadChanceToRunSinceForceRunAllWasRequested(false);
      }
      ensureBackgroundTasksScheduledInNonUiThread();
    }
  }
}

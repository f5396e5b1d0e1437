/*
 * Runs a set of deferred initializers and then a set of completion listeners, one item per
 * background task queued on the AppChoreographer at UI-idle priority. init only submits the first
 * task. runINeedInits copies the initializer set into an array and starts a chain in which each
 * step runs one item and then submits a task for the next index, so the work is spread over many
 * short scheduled tasks instead of one long one. A failing item is logged and the chain goes on.
 * One timings map travels along the whole chain, is filled by the profiling util, and is attached
 * to the performance marker that starts before the first initializer and stops after the last
 * listener.
 */
package com.facebook.common.noncriticalinit;

import com.facebook.analytics.performance.MarkerConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.InitCompletedListener;
import com.facebook.common.init.InitializerProfilingUtil;
import com.facebook.common.time.MonotonicClock;
import com.facebook.debug.log.BLog;
import com.facebook.debug.log.WtfToken;
import com.facebook.inject.Lazy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Given a set of {@link INeedInit} and {@link InitCompletedListener}, execute them one by one on a
 * background thread once the UI has loaded and is idle
 */
class NonCriticalInitializer implements INeedInit {
  /**
   * Serves both as the performance marker name and as the label passed to profileInitCall, so
   * per-initializer timings land under the same marker.
   */
  @VisibleForTesting
  static final String AFTER_UI_BG_THREAD_MARKER = "INeedInit.AfterUILoadedInitOnBackgroundThread";

  private static final Class<?> TAG = NonCriticalInitializer.class;
  private static final WtfToken WTF_TOKEN =
      new WtfToken();

  /**
   * Both sets are read only when the chain reaches them through get, inside a scheduled task
   * rather than in the constructor.
   */
  private final Lazy<Set<INeedInit>> mLowPriorityAfterUILoadedInitializers;
  private final Lazy<Set<InitCompletedListener>> mLowPriorityAfterUILoadedInitCompletedListeners;
  private final MonotonicClock mMonotonicClock;
  private final PerformanceLogger mPerformanceLogger;
  private final InitializerProfilingUtil mInitializerProfilingUtil;
  private final AppChoreographer mAppChoreographer;


  @Inject
  public NonCriticalInitializer(
      @NeedsAfterUILoadedInitOnBackgroundThread
          Lazy<Set<INeedInit>> lowPriorityAfterUILoadedInitializers,
      @NeedsAfterUILoadedInitOnBackgroundThread
          Lazy<Set<InitCompletedListener>> lowPriorityAfterUILoadedInitCompletedListeners,
      PerformanceLogger performanceLogger,
      MonotonicClock monotonicClock,
      InitializerProfilingUtil initializerProfilingUtil,
      AppChoreographer appChoreographer) {
    mLowPriorityAfterUILoadedInitializers = lowPriorityAfterUILoadedInitializers;
    mLowPriorityAfterUILoadedInitCompletedListeners = lowPriorityAfterUILoadedInitCompletedListeners;
    mMonotonicClock = monotonicClock;
    mPerformanceLogger = performanceLogger;
    mInitializerProfilingUtil = initializerProfilingUtil;
    mAppChoreographer = appChoreographer;
  }

  @Override
  public void init() {
    // Returns right after queuing; nothing runs on the caller's thread.
    mAppChoreographer.submit(
        TAG.getSimpleName(),
        new Runnable() {
          @Override
          public void run() {
            runINeedInits();
          }
        },
        AppChoreographer.Priority.APPLICATION_LOADED_UI_IDLE,
        AppChoreographer.ThreadType.BACKGROUND);
  }

  @VisibleForTesting
  void runINeedInits() {
    mPerformanceLogger.markStart(AFTER_UI_BG_THREAD_MARKER);
    // Shared by every step of the chain and by markPerfMarker; steps run one after another, each
    // submitted only after the previous one finished.
    final Map<String, String> timings = Maps.newHashMap();
    // The set is copied once so the chain can address items by index; an empty set skips straight
    // to the listeners so the marker is still stopped.
    final INeedInit[] iNeedInits =
        mLowPriorityAfterUILoadedInitializers.get().toArray(new INeedInit[0]);
    if (iNeedInits.length > 0) {
      runINeedInit(iNeedInits, 0, timings);
    } else {
      runCompletedListeners(timings);
    }
  }

  @VisibleForTesting
  void runINeedInit(
      final INeedInit[] iNeedInits,
      final int index,
      final Map<String, String> timings) {
    // Index is logged 1-based, e.g. "executing 1/3".
    BLog.d(TAG, "executing %d/%d %s", index + 1, iNeedInits.length,
        iNeedInits[index].getClass().getName());
    try {
      mInitializerProfilingUtil.profileInitCall(
          iNeedInits[index],
          AFTER_UI_BG_THREAD_MARKER,
          timings);
    } catch (Exception e) {
      // Only Exception is caught here; a failing initializer is logged and the chain still
      // advances to the next index.
      BLog.wtf(
          WTF_TOKEN,
          TAG,
          "INeedInit failed: " + iNeedInits[index].getClass().getName(),
          e);
    }
    // With 3 initializers: index 0 runs and queues 1, 1 queues 2, then nextIndex 3 is not below 3,
    // so the listeners start.
    final int nextIndex = index + 1;
    if (nextIndex < iNeedInits.length) {
      // Each next item waits for its own UI-idle background slot instead of running in a loop
      // within this task.
      mAppChoreographer.submit(
          TAG.getSimpleName(),
          new Runnable() {
            @Override
            public void run() {
              runINeedInit(iNeedInits, nextIndex, timings);
            }
          },
          AppChoreographer.Priority.APPLICATION_LOADED_UI_IDLE,
          AppChoreographer.ThreadType.BACKGROUND);
    } else {
      runCompletedListeners(timings);
    }
  }

  @VisibleForTesting
  void runCompletedListeners(Map<String, String> timings) {
    // The listener set is copied and walked the same way as the initializers, after all of them
    // have run.
    final InitCompletedListener[] listeners =
        mLowPriorityAfterUILoadedInitCompletedListeners.get().toArray(new InitCompletedListener[0]);
    if (listeners.length > 0) {
      runCompletedListener(listeners, 0, timings);
    } else {
      // With no listeners the chain ends here, so the marker is stopped right after the last
      // initializer.
      markPerfMarker(timings);
    }
  }

  @VisibleForTesting
  void runCompletedListener(
      final InitCompletedListener[] listeners,
      final int index,
      final Map<String, String> timing) {
    BLog.d(TAG, "executing %d/%d %s", index + 1, listeners.length,
        listeners[index].getClass().getName());
    try {
      // Only Exception is caught; a failing listener is logged and the next one is still queued.
      listeners[index].onInitCompleted();
    } catch (Exception e) {
      BLog.wtf(WTF_TOKEN, TAG, "InitCompletedListener failed: "
          + listeners[index].getClass().getName(), e);
    }
    final int nextIndex = index + 1;
    if (nextIndex < listeners.length) {
      mAppChoreographer.submit(
          TAG.getSimpleName(),
          new Runnable() {
            @Override
            public void run() {
              runCompletedListener(listeners, nextIndex, timing);
            }
          },
          AppChoreographer.Priority.APPLICATION_LOADED_UI_IDLE,
          AppChoreographer.ThreadType.BACKGROUND);
    } else {
      markPerfMarker(timing);
    }
  }

  /**
   * End of every chain path: stops the marker started in runINeedInits with the collected timings
   * as logging params, then prints them.
   */
  private void markPerfMarker(Map<String, String> timings) {
      mPerformanceLogger.markStop(new MarkerConfig(AFTER_UI_BG_THREAD_MARKER)
          .setLoggingParams(timings));
      mInitializerProfilingUtil.printTimings(TAG, timings);
  }

}

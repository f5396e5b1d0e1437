package com.facebook.debug.activitytracer;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.facebook.common.appchoreographer.AppChoreographer;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.debug.tracer.Tracer;
import com.facebook.inject.FbInjector;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A tracer for the app.
 *
 * Stops when the application is loaded and its UI has finished loading.
 */
@Singleton
public class ActivityTracer {
  private static Class<?> TAG = ActivityTracer.class;

  private final AndroidThreadUtil mAndroidThreadUtil;
  private final AppChoreographer mAppChoreographer;
  private Tracer mCurrentTracer;

  @Inject
  public ActivityTracer(AndroidThreadUtil androidThreadUtil, AppChoreographer appChoreographer) {
    mAndroidThreadUtil = androidThreadUtil;
    mAppChoreographer = appChoreographer;
  }

  /**
   * Any Exception from the injector lookup or from startTrace is swallowed, so callers never see a
   * failure from this method.
   */
  public static void startTrace(Context context) {
    // This method needs to never throw
    try {
      ActivityTracer activityTracer = FbInjector.get(context).getInstance(ActivityTracer.class);
      activityTracer.startTrace();
    } catch (Exception e) {
      // Do nothing
    }
  }

  public void startTrace() {
    mAndroidThreadUtil.assertOnUiThread();

    Tracer.initCurrentTrace(3L);
    mCurrentTracer = Tracer.startTracer("ActivityTracer.startTrace");
    endTraceWhenReady();
  }

  /**
   * Attaches to an existing trace and ends it once the app is ready.
   */
  public void attachToTrace(Tracer tracer) {
    mAndroidThreadUtil.assertOnUiThread();

    // This replaces any tracer in progress. An idle handler that is already queued will stop this
    // tracer instead.
    mCurrentTracer = tracer;
    endTraceWhenReady();
  }

  /**
   * Must run on the UI thread because Looper.myQueue() is the calling thread's queue, so the
   * handler later runs on that looper.
   */
  private void endTraceWhenReady() {
    mAndroidThreadUtil.assertOnUiThread();

    // Keep checking on idle until the application is loaded
    // and the UI has finished loading.
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
      @Override
      public boolean queueIdle() {
        // Returning true keeps the handler registered for the next idle, and false removes it.
        // With no tracer set, the handler removes itself without stopping anything.
        boolean keepIdling = false;
        if (mCurrentTracer != null) {
          if (!mAppChoreographer.isApplicationLoaded()) {
            Tracer.addComment("ActivityTracer: Waiting for application loaded");
            keepIdling = true;
          } else if (mAppChoreographer.isUiLoading()) {
            Tracer.addComment("ActivityTracer: Waiting for UI to finish loading");
            keepIdling = true;
          } else {
            Tracer.addComment("ActivityTracer: App is now loaded and idle");
            // For example, 20 ms is cleared silently and 21 ms is printed.
            if (mCurrentTracer.stopAndReturnElapsedMs() > 20) {
              // Only print traces that took longer than 20 ms
              Tracer.clearAndPrintCurrentTrace(TAG);
            } else {
              Tracer.clearCurrentTrace();
            }
            mCurrentTracer = null;
          }
        }
        return keepIdling;
      }
    });
  }
}

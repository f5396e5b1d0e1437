package com.facebook.analytics.performance;

import android.app.Activity;

import com.facebook.common.activitylistener.AbstractFbActivityListener;

import javax.inject.Inject;

/**
 * Tells the performance logger when the app's first activity comes up, which ends a launch into
 * the foreground.
 */
public class PerformanceLoggingActivityListener extends AbstractFbActivityListener {
  private final PerformanceLogger mPerformanceLogger;

  @Inject
  public PerformanceLoggingActivityListener(PerformanceLogger performanceLogger) {
    mPerformanceLogger = performanceLogger;
  }

  @Override
  public void onActivated(Activity activity) {
    mPerformanceLogger.setFirstActivityStartedTimestamp();
  }
}

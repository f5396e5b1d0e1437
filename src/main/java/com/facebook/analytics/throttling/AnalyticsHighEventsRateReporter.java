package com.facebook.analytics.throttling;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.common.time.Clock;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Watches how fast events are reported: when more than {@link #MAX_EVENTS_PER_WINDOW} come within
 * one window of {@link #WINDOW_MS}, it gives an event that tells of it, at most one a window.
 */
@Singleton
public class AnalyticsHighEventsRateReporter {
  static final long WINDOW_MS = 60 * 1000;
  static final int MAX_EVENTS_PER_WINDOW = 100;

  private final Clock mClock;
  private final TimeWindowThrottlingPolicy mTimeWindowThrottlingPolicy;
  private long mWindowStartTime;
  private int mEventsInWindow;

  @Inject
  public AnalyticsHighEventsRateReporter(
      Clock clock,
      TimeWindowThrottlingPolicy timeWindowThrottlingPolicy) {
    mClock = clock;
    mTimeWindowThrottlingPolicy = timeWindowThrottlingPolicy;
  }

  /**
   * Counts one reported event, and returns the event to report about a high rate, or null.
   */
  @Nullable
  public synchronized HoneyClientEvent onEventReported() {
    long now = mClock.now();
    if (now - mWindowStartTime >= WINDOW_MS) {
      mWindowStartTime = now;
      mEventsInWindow = 0;
    }
    mEventsInWindow++;
    if (mEventsInWindow > MAX_EVENTS_PER_WINDOW
        && mTimeWindowThrottlingPolicy.isAllowed("high_events_rate", WINDOW_MS)) {
      return new HoneyClientEvent("high_events_rate")
          .setModule("analytics")
          .addParameter("events_in_window", mEventsInWindow)
          .addParameter("window_ms", WINDOW_MS);
    }
    return null;
  }
}

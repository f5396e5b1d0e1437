package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.HoneyAnalyticsEvent;

import java.util.List;

/**
 * Reports events periodically: asked with the current time whether events are due, it gives them,
 * for the logged-in user, to be logged as core events or not.
 */
public interface IAnalyticsPeriodicEventReporter {
  boolean shouldInsertPeriodicEvent(long time);

  List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId);

  boolean shouldLogAsCoreEvents();
}

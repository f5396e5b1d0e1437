package com.facebook.analytics.performance;

import com.facebook.analytics.HoneyAnalyticsEvent;

/**
 * Is told of each performance event the performance logger reports.
 */
public interface PerformanceObserver {
  void onEventReported(HoneyAnalyticsEvent event);
}

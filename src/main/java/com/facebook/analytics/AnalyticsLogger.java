package com.facebook.analytics;

/**
 * Records analytics events for upload. Core events are the few the app always reports where
 * analytics is on at all; the others are reported only where sampled analytics is on too.
 */
public interface AnalyticsLogger {
  void reportEvent(HoneyAnalyticsEvent event);

  void reportCoreEvent(HoneyAnalyticsEvent event);
}

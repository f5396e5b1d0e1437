package com.facebook.analytics;

import javax.inject.Inject;

/**
 * Logs the reliability events of message sending; this app sends no messages, so it logs none.
 */
public class ReliabilityAnalyticsLogger {
  @Inject
  public ReliabilityAnalyticsLogger() {
  }
}

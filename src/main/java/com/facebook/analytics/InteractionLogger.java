package com.facebook.analytics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports what the user does: each event is counted in the "interactions" counter, which goes
 * with the next event that carries the analytic counters, and is reported.
 */
@Singleton
public class InteractionLogger {
  static final String INTERACTIONS_COUNTER = "interactions";

  private final AnalyticsLogger mAnalyticsLogger;
  private final AnalyticCounters mAnalyticCounters;

  @Inject
  public InteractionLogger(AnalyticsLogger analyticsLogger, AnalyticCounters analyticCounters) {
    mAnalyticsLogger = analyticsLogger;
    mAnalyticCounters = analyticCounters;
  }

  public void reportEvent(HoneyClientEvent event) {
    mAnalyticCounters.increaseCounter(INTERACTIONS_COUNTER, 1);
    mAnalyticsLogger.reportEvent(event);
  }

  public void reportCoreEvent(HoneyClientEvent event) {
    mAnalyticCounters.increaseCounter(INTERACTIONS_COUNTER, 1);
    mAnalyticsLogger.reportCoreEvent(event);
  }
}

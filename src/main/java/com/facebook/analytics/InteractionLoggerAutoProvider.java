/*
 * Builds an InteractionLogger for the injector, passing it the bound AnalyticsLogger and
 * AnalyticCounters instances.
 */
package com.facebook.analytics;

import com.facebook.inject.AbstractProvider;

public final class InteractionLoggerAutoProvider extends AbstractProvider<InteractionLogger> {
  @Override
  public InteractionLogger get() {
    return new InteractionLogger(
        getInstance(AnalyticsLogger.class), getInstance(AnalyticCounters.class));
  }
}

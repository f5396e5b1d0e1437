/*
 * Builds a new performance logging activity listener on each call to get, handing it the injected
 * performance logger.
 */
package com.facebook.analytics.performance;

import com.facebook.inject.AbstractProvider;

public final class PerformanceLoggingActivityListenerAutoProvider
    extends AbstractProvider<PerformanceLoggingActivityListener> {
  @Override
  public PerformanceLoggingActivityListener get() {
    return new PerformanceLoggingActivityListener(getInstance(PerformanceLogger.class));
  }
}

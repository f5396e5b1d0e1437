/*
 * Builds DefaultPerformanceLogger for the injection framework. It fetches each constructor
 * argument from the framework: the analytics logger, the set of bound PerformanceObserver
 * instances, the ExecutorService bound under AnalyticsThreadExecutor, and both clocks.
 */
package com.facebook.analytics.performance;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.module.AnalyticsThreadExecutor;
import com.facebook.common.time.Clock;
import com.facebook.common.time.MonotonicClock;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

public final class DefaultPerformanceLoggerAutoProvider extends AbstractProvider<DefaultPerformanceLogger> {
  @Override
  public DefaultPerformanceLogger get() {
    return new DefaultPerformanceLogger(getInstance(AnalyticsLogger.class),
        getSet(PerformanceObserver.class),
        getInstance(ExecutorService.class, AnalyticsThreadExecutor.class),
        getInstance(Clock.class),
        getInstance(MonotonicClock.class));
  }
}

/*
 * Requires the analytics client module and opens the PerformanceObserver multi-binding for other
 * modules to fill. It binds DefaultPerformanceLogger as a singleton built by its auto-provider,
 * and points PerformanceLogger at it.
 */
package com.facebook.analytics;

import com.facebook.analytics.performance.DefaultPerformanceLogger;
import com.facebook.analytics.performance.DefaultPerformanceLoggerAutoProvider;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.analytics.performance.PerformanceObserver;
import com.facebook.inject.AbstractLibraryModule;

/**
 * The performance logger: it reports its markers through the analytics client's logger.
 */
public class AnalyticsLoggerModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(AnalyticsClientModule.class);
    declareMultiBinding(PerformanceObserver.class);
    bind(DefaultPerformanceLogger.class)
        .toProvider(new DefaultPerformanceLoggerAutoProvider())
        .asSingleton();
    // Binding the interface to the class, rather than to a second provider, makes both keys
    // resolve to the one singleton.
    bind(PerformanceLogger.class).to(DefaultPerformanceLogger.class);
  }
}

/*
 * Makes an AnalyticsHighEventsRateReporter whose clock and throttling policy come from the
 * injector at each get() call.
 */
package com.facebook.analytics.throttling;

import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;

public final class AnalyticsHighEventsRateReporterAutoProvider
    extends AbstractProvider<AnalyticsHighEventsRateReporter> {
  @Override
  public AnalyticsHighEventsRateReporter get() {
    return new AnalyticsHighEventsRateReporter(
        getInstance(Clock.class), getInstance(TimeWindowThrottlingPolicy.class));
  }
}

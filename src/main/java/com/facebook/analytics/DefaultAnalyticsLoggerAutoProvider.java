/*
 * Supplies DefaultAnalyticsLogger to the injector. It takes the config, event sender, high-rate
 * reporter, process helper and clock from the injector, in constructor order.
 */
package com.facebook.analytics;

import com.facebook.analytics.client.AnalyticsEventSender;
import com.facebook.analytics.throttling.AnalyticsHighEventsRateReporter;
import com.facebook.common.process.ProcessUtil;
import com.facebook.common.time.Clock;
import com.facebook.inject.AbstractProvider;

public final class DefaultAnalyticsLoggerAutoProvider
    extends AbstractProvider<DefaultAnalyticsLogger> {
  @Override
  public DefaultAnalyticsLogger get() {
    // get() itself constructs a new logger on every call, so any reuse of one instance depends on
    // how the binding is scoped.
    return new DefaultAnalyticsLogger(
        getInstance(AnalyticsConfig.class),
        getInstance(AnalyticsEventSender.class),
        getInstance(AnalyticsHighEventsRateReporter.class),
        getInstance(ProcessUtil.class),
        getInstance(Clock.class));
  }
}

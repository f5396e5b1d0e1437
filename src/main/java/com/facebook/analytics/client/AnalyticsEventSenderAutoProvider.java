/*
 * Builds AnalyticsEventSender for the injector. The method runner goes in as a provider, not an
 * instance, so it is only got when the sender uploads; the executor is the one bound under
 * AnalyticsThreadExecutor.
 */
package com.facebook.analytics.client;

import com.facebook.analytics.module.AnalyticsThreadExecutor;
import com.facebook.common.time.Clock;
import com.facebook.http.protocol.SingleMethodRunner;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

public final class AnalyticsEventSenderAutoProvider extends AbstractProvider<AnalyticsEventSender> {
  @Override
  public AnalyticsEventSender get() {
    return new AnalyticsEventSender(
        getProvider(SingleMethodRunner.class),
        getInstance(ExecutorService.class, AnalyticsThreadExecutor.class),
        getInstance(Clock.class));
  }
}

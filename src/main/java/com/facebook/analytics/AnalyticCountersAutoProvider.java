/*
 * Injection provider that builds a new AnalyticCounters on each get() call, handing it the
 * injected CountersPrefWriter.
 */
package com.facebook.analytics;

import com.facebook.analytics.counter.CountersPrefWriter;
import com.facebook.inject.AbstractProvider;

public final class AnalyticCountersAutoProvider extends AbstractProvider<AnalyticCounters> {
  @Override public AnalyticCounters get() {
    return new AnalyticCounters(getInstance(CountersPrefWriter.class));
  }
}

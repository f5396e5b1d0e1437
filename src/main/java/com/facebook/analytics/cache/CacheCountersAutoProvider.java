/*
 * Builds CacheCounters for the injector, handing it the bound CountersPrefWriter, which the
 * constructor accepts as null.
 */
package com.facebook.analytics.cache;

import com.facebook.analytics.counter.CountersPrefWriter;
import com.facebook.inject.AbstractProvider;

public final class CacheCountersAutoProvider extends AbstractProvider<CacheCounters> {
  @Override
  public CacheCounters get() {
    return new CacheCounters(getInstance(CountersPrefWriter.class));
  }
}

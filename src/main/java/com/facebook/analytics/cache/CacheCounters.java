package com.facebook.analytics.cache;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.counter.CountersPrefWriter;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The counters of the app's caches (hits, misses, evictions), sent under "cache_counters".
 */
@Singleton
public class CacheCounters extends AnalyticCounters {
  @Inject
  public CacheCounters(@Nullable CountersPrefWriter countersPrefWriter) {
    super(countersPrefWriter);
  }

  @Override
  protected String getMarauderName() {
    return "cache_counters";
  }
}

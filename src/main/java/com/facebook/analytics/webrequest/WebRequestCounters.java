package com.facebook.analytics.webrequest;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.counter.CountersPrefWriter;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The counters of the app's web requests (such as image downloads), sent under
 * "web_request_counters".
 */
@Singleton
public class WebRequestCounters extends AnalyticCounters {
  @Inject
  public WebRequestCounters(@Nullable CountersPrefWriter countersPrefWriter) {
    super(countersPrefWriter);
  }

  @Override
  protected String getMarauderName() {
    return "web_request_counters";
  }
}

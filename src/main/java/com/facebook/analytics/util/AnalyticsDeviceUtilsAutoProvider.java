/*
 * Builds an AnalyticsDeviceUtils for the injection framework by looking up each of its seven
 * dependencies.
 */
package com.facebook.analytics.util;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.cache.CacheCounters;
import com.facebook.analytics.counter.CountersPrefReader;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.common.hardware.FbNetworkManager;
import com.facebook.device.FbTrafficStats;
import com.facebook.device.resourcemonitor.ResourceManager;
import com.facebook.inject.AbstractProvider;

public final class AnalyticsDeviceUtilsAutoProvider extends AbstractProvider<AnalyticsDeviceUtils> {
  @Override
  public AnalyticsDeviceUtils get() {
    // Arguments must follow the constructor's parameter order; the constructor accepts a null
    // CountersPrefReader.
    return new AnalyticsDeviceUtils(
        getInstance(FbNetworkManager.class),
        getInstance(ResourceManager.class),
        getInstance(AnalyticCounters.class),
        getInstance(CacheCounters.class),
        getInstance(WebRequestCounters.class),
        getInstance(CountersPrefReader.class),
        getInstance(FbTrafficStats.class));
  }
}

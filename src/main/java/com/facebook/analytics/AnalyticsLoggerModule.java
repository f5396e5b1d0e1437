package com.facebook.analytics;

import com.facebook.analytics.performance.MarkerConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.common.time.MonotonicClock;
import com.facebook.common.time.TimeModule;
import com.facebook.debug.log.BLog;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The analytics loggers. The PerformanceLogger bound here by default times each marker and writes
 * it to the log; the analytics client's own logger replaces it where that client is installed.
 */
public class AnalyticsLoggerModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(TimeModule.class);
    bindDefault(PerformanceLogger.class)
        .toProvider(new LoggingPerformanceLoggerProvider())
        .asSingleton();
  }

  private static class LoggingPerformanceLoggerProvider extends AbstractProvider<PerformanceLogger> {
    @Override
    public PerformanceLogger get() {
      return new LoggingPerformanceLogger(getInstance(MonotonicClock.class));
    }
  }

  private static class LoggingPerformanceLogger implements PerformanceLogger {
    private static final Class<?> TAG = PerformanceLogger.class;
    private final MonotonicClock mClock;
    private final Map<String, Long> mStartTimes = Maps.newConcurrentMap();

    LoggingPerformanceLogger(MonotonicClock clock) {
      mClock = clock;
    }

    @Override
    public void markStart(String name) {
      mStartTimes.put(name, mClock.now());
    }

    @Override
    public void markStart(MarkerConfig markerConfig) {
      markStart(markerConfig.getName());
    }

    @Override
    public void markStop(String name) {
      markStop(new MarkerConfig(name));
    }

    @Override
    public void markStop(MarkerConfig markerConfig) {
      Long start = mStartTimes.remove(markerConfig.getName());
      if (start != null) {
        BLog.d(TAG, "%s took %d ms %s", markerConfig.getName(), mClock.now() - start,
            markerConfig.getLoggingParams());
      }
    }

    @Override
    public void markFail(MarkerConfig markerConfig) {
      if (mStartTimes.remove(markerConfig.getName()) != null) {
        BLog.d(TAG, "%s failed %s", markerConfig.getName(), markerConfig.getLoggingParams());
      }
    }

    @Override
    public void removeMarker(String name) {
      mStartTimes.remove(name);
    }
  }
}

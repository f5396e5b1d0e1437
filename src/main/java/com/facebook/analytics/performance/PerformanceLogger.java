package com.facebook.analytics.performance;

/**
 * Logs how long named pieces of work take: a marker is started, then stopped or failed.
 */
public interface PerformanceLogger {
  void markStart(String name);

  void markStart(MarkerConfig markerConfig);

  void markStop(String name);

  void markStop(MarkerConfig markerConfig);

  void markFail(MarkerConfig markerConfig);

  /**
   * Drops a started marker without logging it.
   */
  void removeMarker(String name);
}

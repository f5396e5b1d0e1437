package com.facebook.analytics.performance;

import java.util.Map;

/**
 * Logs how long named pieces of work take: a marker, named within an optional namespace, is
 * started, then stopped or failed; each mark is reported as a performance event. A time given is
 * monotonic, in milliseconds; without one, the time of the call is used.
 */
public interface PerformanceLogger {
  void mark(String name, MarkerType markerType);

  void mark(String name, String namespace, MarkerType markerType);

  /**
   * Marks a started marker, or with allowNewInstance one that is not started.
   */
  void mark(
      String name,
      String namespace,
      MarkerType markerType,
      boolean allowNewInstance,
      Map<String, String> loggingParams);

  boolean isMarkAdded(String name);

  boolean isMarkAdded(String name, String namespace);

  void markStart(String name);

  /**
   * With restart, a marker already started starts again; without, its first start stands.
   */
  void markStart(String name, boolean restart);

  void markStart(String name, long monotonicTime);

  void markStart(String name, long monotonicTime, boolean restart);

  void markStart(String name, String namespace);

  void markStart(String name, String namespace, boolean restart);

  void markStart(String name, String namespace, long monotonicTime);

  void markStart(String name, String namespace, long monotonicTime, boolean restart);

  void markStart(MarkerConfig markerConfig);

  void markStart(MarkerConfig markerConfig, boolean restart);

  void markStop(String name);

  void markStop(String name, String namespace);

  void markStop(String name, String namespace, long monotonicTime);

  void markStop(MarkerConfig markerConfig);

  void markFail(String name);

  void markFail(String name, String namespace);

  void markFail(String name, String namespace, long monotonicTime);

  void markFail(MarkerConfig markerConfig);

  /**
   * Drops a started marker without logging it.
   */
  void removeMarker(String name);

  void removeMarker(String name, String namespace);

  /**
   * Counts one more step of a started marker and marks it.
   */
  void markNext(String name);

  void markNext(String name, String namespace);

  void markNext(String name, String namespace, MarkerType markerType);

  void markValue(String name, double value);

  void markValue(String name, String namespace, double value);

  void setAppOnCreateCompletedTimestamp(long timestamp);

  void setFirstActivityStartedTimestamp();

  /**
   * Drops the started markers that are not valid under the tag.
   */
  void removeMarkersInvalidatedByTag(String tag);

  void setOutputToLogcatEnabled(boolean enabled);

  boolean isOutputToLogcatEnabled();

  /**
   * Drops every started marker, as the app went to the background.
   */
  void onAppBackgrounded();
}

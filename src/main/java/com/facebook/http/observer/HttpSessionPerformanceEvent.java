/*
 * Wraps one performance marker with a start and a stop. markStart builds a marker config from the
 * sequence helper with the start and common parameters and logs its start. The markStop variants
 * build a config from the started one, add the stop parameters and any error details, and log its
 * stop. Subclasses supply parameters through the three apply hooks.
 */
package com.facebook.http.observer;

import com.facebook.analytics.performance.MarkerConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.analytics.performance.SequenceTrackingLoggerHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This is the base class for performance markers in a Http request session.
 *
 * <p>Inherit from this class if you want to log any information related to a Http session. This provides
 * a set of common configuration parameters. You can even add new performance markers on top of this.</p>
 */
public class HttpSessionPerformanceEvent {

  private final String mEventName;

  private final SequenceTrackingLoggerHelper mSequenceTrackingLoggerHelper;

  private final PerformanceLogger mPerformanceLogger;

  private MarkerConfig mMarker;

  /**
   * Starts true, so an event reads as stopped before markStart runs as well as after a stop.
   */
  private boolean mStopped = true;

  public HttpSessionPerformanceEvent(
      final SequenceTrackingLoggerHelper sequenceTrackingLoggerHelper,
      final String eventName) {
    mSequenceTrackingLoggerHelper = sequenceTrackingLoggerHelper;
    mPerformanceLogger = mSequenceTrackingLoggerHelper.getPerformanceLogger();
    mEventName = Preconditions.checkNotNull(eventName);
  }

  private MarkerConfig createMarkerConfig() {
    final MarkerConfig markerConfig = mSequenceTrackingLoggerHelper.createMarkerConfig(mEventName);
    Map<String, String> loggingParams =
        markerConfig.getLoggingParams();

    // Start parameters are applied before common ones, so a common hook that writes the same key
    // wins.
    applyStartParams(loggingParams);
    applyCommonParams(loggingParams);
    return markerConfig.setLoggingParams(loggingParams);
  }

  protected void applyStartParams(final Map<String, String> startParams) {}

  protected void applyStopParams(final Map<String, String> stopParams) {}

  protected void applyCommonParams(final Map<String, String> commonParams) {}

  public void markStart() {
    mMarker = createMarkerConfig();
    mPerformanceLogger.markStart(mMarker);
    mStopped = false;
  }

  public void markStopWithError(final IOException ex) {
    Map<String, String> params = Maps.newHashMap();
    params.put("exception_name", ex.toString());
    markStopWithExtraParams(params);
  }

  public void markStop(@Nullable final IOException ex) {
    if (ex != null) {
      markStopWithError(ex);
    } else {
      markStop();
    }
  }

  public void markStop() {
    markStopWithExtraParams(null);
  }

  private void markStopWithExtraParams(
      @Nullable final Map<String, String> extraParams) {
    // Expects markStart to have run, because the stop config is built from the started marker in
    // mMarker.
    final MarkerConfig markerConfig = new MarkerConfig(mMarker);
    applyStopParams(markerConfig.getLoggingParams());
    if (extraParams != null) {
      // Added after applyStopParams, so an extra key such as exception_name overrides a stop
      // parameter of the same name.
      markerConfig.getLoggingParams().putAll(extraParams);
    }
    mMarker = markerConfig;
    mPerformanceLogger.markStop(mMarker);
    mStopped = true;
  }

  public boolean isStopped() {
    return mStopped;
  }
}

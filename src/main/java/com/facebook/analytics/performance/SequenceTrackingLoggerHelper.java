package com.facebook.analytics.performance;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

/**
 * Ties a sequence of performance markers together: each helper is one sequence with its own
 * identifier, optionally started from a parent sequence, and every marker it creates carries
 * both, along with whether the session was sampled.
 */
public class SequenceTrackingLoggerHelper {
  private static final AtomicLong sNextSequenceIdentifier = new AtomicLong();

  private final PerformanceLogger mPerformanceLogger;
  private final boolean mIsSessionSampled;
  @Nullable private final String mParentSequenceIdentifier;
  private final String mSequenceIdentifier;

  public SequenceTrackingLoggerHelper(
      PerformanceLogger performanceLogger,
      boolean isSessionSampled,
      @Nullable String parentSequenceIdentifier) {
    mPerformanceLogger = performanceLogger;
    mIsSessionSampled = isSessionSampled;
    mParentSequenceIdentifier = parentSequenceIdentifier;
    mSequenceIdentifier = String.valueOf(sNextSequenceIdentifier.incrementAndGet());
  }

  public PerformanceLogger getPerformanceLogger() {
    return mPerformanceLogger;
  }

  /**
   * A new marker of this sequence, its params holding the sequence's identifiers.
   */
  public MarkerConfig createMarkerConfig(String name) {
    MarkerConfig markerConfig = new MarkerConfig(name);
    Map<String, String> params = markerConfig.getLoggingParams();
    params.put("sequence_id", mSequenceIdentifier);
    if (mParentSequenceIdentifier != null) {
      params.put("parent_sequence_id", mParentSequenceIdentifier);
    }
    params.put("is_session_sampled", String.valueOf(mIsSessionSampled));
    return markerConfig;
  }
}

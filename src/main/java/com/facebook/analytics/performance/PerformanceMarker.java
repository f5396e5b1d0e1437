package com.facebook.analytics.performance;

import java.util.Collection;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * One started marker: its name, the id of this instance, a value, the monotonic time of its last
 * mark (0 before the first), the tags under which it stays valid (any, when none are given), and
 * whether it counts only for a launch of the app into the foreground.
 */
class PerformanceMarker {
  final String name;
  final String id;
  private double mValue;
  private long mLastMonotonicTimestamp;
  @Nullable private Collection<String> mValidTags;
  private boolean mIsOnlyValidForForegroundLaunch;

  PerformanceMarker(String name) {
    this(name, UUID.randomUUID().toString(), 0);
  }

  PerformanceMarker(String name, String id, double initialValue) {
    this.name = name;
    this.id = id;
    mValue = initialValue;
  }

  double getValue() {
    return mValue;
  }

  void setValue(double value) {
    mValue = value;
  }

  void incrementValue() {
    mValue++;
  }

  long getLastMonotonicTimestamp() {
    return mLastMonotonicTimestamp;
  }

  void setLastMonotonicTimestamp(long lastMonotonicTimestamp) {
    mLastMonotonicTimestamp = lastMonotonicTimestamp;
  }

  void setValidTags(@Nullable Collection<String> validTags) {
    mValidTags = validTags;
  }

  boolean isValidTag(String tag) {
    return mValidTags == null || mValidTags.contains(tag);
  }

  void setIsOnlyValidForForegroundLaunch() {
    mIsOnlyValidForForegroundLaunch = true;
  }

  boolean isOnlyValidForForegroundLaunch() {
    return mIsOnlyValidForForegroundLaunch;
  }
}

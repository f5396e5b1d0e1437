package com.facebook.analytics.performance;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Describes a performance marker: its name, the id of the instance it starts, and the parameters
 * logged with it. It has no namespace, no initial value and no given times (the time of each call
 * is used), is valid under any tag and for any launch, and is always logged.
 */
public class MarkerConfig {
  private static final long UNSET_TIME = -1;

  private final String mName;
  private final String mId;
  private Map<String, String> mLoggingParams = Maps.newHashMap();

  public MarkerConfig(String name) {
    mName = name;
    mId = UUID.randomUUID().toString();
  }

  /**
   * A copy with its own map of the other's logging parameters.
   */
  public MarkerConfig(MarkerConfig other) {
    mName = other.mName;
    mId = other.mId;
    mLoggingParams = Maps.newHashMap(other.mLoggingParams);
  }

  public String getName() {
    return mName;
  }

  public String getId() {
    return mId;
  }

  @Nullable
  public String getNamespace() {
    return null;
  }

  public double getInitialValue() {
    return 0;
  }

  public long getStartMonotonicTime() {
    return UNSET_TIME;
  }

  public long getStopMonotonicTime() {
    return UNSET_TIME;
  }

  /**
   * Null: the marker is valid under any tag.
   */
  @Nullable
  public Collection<String> getValidTags() {
    return null;
  }

  public boolean isOnlyValidForForegroundLaunch() {
    return false;
  }

  public boolean shouldLogEvent() {
    return true;
  }

  /**
   * The parameters themselves, not a copy: changing the returned map changes this config.
   */
  public Map<String, String> getLoggingParams() {
    return mLoggingParams;
  }

  /**
   * The parameters are copied, so later changes to the passed map do not reach this config.
   */
  public MarkerConfig setLoggingParams(Map<String, String> loggingParams) {
    mLoggingParams = Maps.newHashMap(loggingParams);
    return this;
  }
}

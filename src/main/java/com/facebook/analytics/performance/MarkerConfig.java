package com.facebook.analytics.performance;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Describes a performance marker: its name and the parameters logged with it.
 */
public class MarkerConfig {
  private final String mName;
  private Map<String, String> mLoggingParams = Maps.newHashMap();

  public MarkerConfig(String name) {
    mName = name;
  }

  /**
   * A copy with its own map of the other's logging parameters.
   */
  public MarkerConfig(MarkerConfig other) {
    mName = other.mName;
    mLoggingParams = Maps.newHashMap(other.mLoggingParams);
  }

  public String getName() {
    return mName;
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

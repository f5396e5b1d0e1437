package com.facebook.analytics;

/**
 * Interface for querying app-specific analytics configuration.
 */
public interface AnalyticsConfig {

  /**
   * UNSET is a value of its own, separate from NONE, which is what the default config returns.
   */
  enum Level {
    NONE,
    CORE,
    CORE_AND_SAMPLED,
    UNSET;
  }

  /**
   * Whether core and/or sampled analytics are enabled in this client.
   */
  @Deprecated
  Level getAnalyticsLevel();

  boolean isEmployeeAnalyticsEnabled();

  boolean willEventBeLogged(String eventName, boolean coreEvent);
}

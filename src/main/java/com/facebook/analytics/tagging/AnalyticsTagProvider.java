package com.facebook.analytics.tagging;

/**
 * Gives the analytics tag of what the user is on now.
 */
public interface AnalyticsTagProvider {
  AnalyticsTag getAnalyticsTag();
}

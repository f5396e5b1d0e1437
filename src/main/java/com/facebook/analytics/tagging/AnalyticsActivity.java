package com.facebook.analytics.tagging;

/**
 * An activity that names itself in analytics.
 */
public interface AnalyticsActivity {
  AnalyticsTag getAnalyticsName();
}

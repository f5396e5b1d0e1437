package com.facebook.analytics.tagging;

/**
 * The names under which the app's screens are tagged in analytics; a screen that names none is
 * UNKNOWN.
 */
public enum AnalyticsTag {
  UNKNOWN,
}

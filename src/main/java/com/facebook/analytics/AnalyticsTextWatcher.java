package com.facebook.analytics;

import javax.inject.Inject;

/**
 * Watches text entry for analytics; nothing in this app attaches it to a text field yet.
 */
public class AnalyticsTextWatcher {
  @Inject
  public AnalyticsTextWatcher() {
  }
}

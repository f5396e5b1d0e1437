package com.facebook.analytics;

import javax.inject.Inject;

/**
 * Builds the events that many parts of the app report alike; the parts built here hand it on
 * without building any yet.
 */
public class CommonEventsBuilder {
  @Inject
  public CommonEventsBuilder() {
  }
}

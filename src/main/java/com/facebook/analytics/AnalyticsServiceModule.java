package com.facebook.analytics;

import com.facebook.inject.AbstractLibraryModule;

/**
 * Analytics kept in the default process when no process of its own serves it: the client's
 * sender uploads from the default process, so nothing more is bound.
 */
public class AnalyticsServiceModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(AnalyticsClientModule.class);
  }
}

package com.facebook.analytics;

import com.facebook.inject.AbstractLibraryModule;

/**
 * Analytics for an app: the client's logger, sender and counters, and the performance logger.
 * What runs only in the app's default process (the periodic reporters of the device) comes with
 * AnalyticsDefaultProcessModule, which that process loads.
 */
public class AnalyticsModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(AnalyticsClientModule.class);
    require(AnalyticsLoggerModule.class);
  }
}

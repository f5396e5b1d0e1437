package com.facebook.analytics.tagging;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The tagging library: its types are plain, and the tag provider is bound by the analytics client.
 */
public class AnalyticsTagModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
  }
}

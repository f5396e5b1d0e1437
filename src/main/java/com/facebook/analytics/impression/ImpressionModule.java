package com.facebook.analytics.impression;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The impression logging library; this app shows no feed units whose impressions are logged, so it
 * binds nothing.
 */
public class ImpressionModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
  }
}

package com.facebook.analytics;

import javax.inject.Inject;

/**
 * Logs how the images of home-screen stories are fetched; this app shows no stories, so it logs
 * none.
 */
public class DashStoryImageFetchLogger {
  @Inject
  public DashStoryImageFetchLogger() {
  }
}

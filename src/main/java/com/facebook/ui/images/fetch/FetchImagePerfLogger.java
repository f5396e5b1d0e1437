package com.facebook.ui.images.fetch;

import com.facebook.analytics.performance.PerformanceLogger;

import javax.inject.Inject;

/**
 * Marks how long each image fetch takes, as the performance marker "FetchImage" in the namespace
 * of the image's URL.
 */
public class FetchImagePerfLogger {
  private static final String MARKER = "FetchImage";

  private final PerformanceLogger mPerformanceLogger;

  @Inject
  public FetchImagePerfLogger(PerformanceLogger performanceLogger) {
    mPerformanceLogger = performanceLogger;
  }

  public void onFetchStarted(FetchImageParams params) {
    mPerformanceLogger.markStart(MARKER, params.getUrl().toString());
  }

  public void onFetchSucceeded(FetchImageParams params) {
    mPerformanceLogger.markStop(MARKER, params.getUrl().toString());
  }

  public void onFetchFailed(FetchImageParams params) {
    mPerformanceLogger.markFail(MARKER, params.getUrl().toString());
  }
}

/*
 * Builds a FetchImagePerfLogger around the injected PerformanceLogger, which marks each fetch's
 * start, stop and failure.
 */
package com.facebook.ui.images.fetch;

import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.inject.AbstractProvider;

public final class FetchImagePerfLoggerAutoProvider extends AbstractProvider<FetchImagePerfLogger> {
  @Override
  public FetchImagePerfLogger get() {
    return new FetchImagePerfLogger(getInstance(PerformanceLogger.class));
  }
}

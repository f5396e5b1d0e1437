/*
 * Creates the LogReportFetcher directly, since its constructor takes nothing to look up from the
 * injector.
 */
package com.facebook.common.diagnostics;

import com.facebook.inject.AbstractProvider;

/**
 * Provides instances of {@link LogReportFetcher}.
 */
public final class LogReportFetcherAutoProvider extends AbstractProvider<LogReportFetcher> {
  @Override
  public LogReportFetcher get() {
    return new LogReportFetcher();
  }
}

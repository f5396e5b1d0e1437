/*
 * Creates the LogReportSender directly, since its constructor takes nothing to look up from the
 * injector.
 */
package com.facebook.common.diagnostics;

import com.facebook.inject.AbstractProvider;

/**
 * Provides instances of {@link LogReportSender}.
 */
public final class LogReportSenderAutoProvider extends AbstractProvider<LogReportSender> {
  @Override
  public LogReportSender get() {
    return new LogReportSender();
  }
}

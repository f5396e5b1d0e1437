package com.facebook.common.diagnostics;

import javax.inject.Inject;

/**
 * Bound by this package's generated bindings; nothing in this app calls it yet, so it has no
 * members beyond its constructor.
 */
public class LogReportFetcher {
  @Inject
  public LogReportFetcher() {}
}

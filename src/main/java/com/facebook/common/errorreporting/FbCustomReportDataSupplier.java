package com.facebook.common.errorreporting;

/**
 * Hook to attach custom data to ACRA reports
 */
public interface FbCustomReportDataSupplier {
  /**
   * Given the reported throwable, returns text to attach to the report.
   */
  String getCustomData(Throwable th);
}

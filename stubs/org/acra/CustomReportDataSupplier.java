package org.acra;

/**
 * Stand-in for the crash-reporter fork's type (not served by Maven Central): a value for a
 * report's custom data that is computed when the report is built.
 */
public interface CustomReportDataSupplier {
  /**
   * Given the reported throwable, returns text to attach to the report.
   */
  String getCustomData(Throwable throwable);
}

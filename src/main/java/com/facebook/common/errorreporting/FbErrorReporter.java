package com.facebook.common.errorreporting;

import java.util.Map;

/**
 * Reports errors that do not crash the app, and keeps the custom data attached to crash reports.
 */
public interface FbErrorReporter {
  void softReport(String category, String message);

  void softReport(String category, String message, Throwable throwable);

  void softReport(String category, Throwable throwable);

  void softReport(SoftError softError);

  /**
   * As softReport, but the report asks to fail harder: employees get an exception instead.
   */
  void softReportFailHarder(String category, String message);

  void softReportFailHarder(String category, String message, Throwable throwable);

  void softReportFailHarder(String category, Throwable throwable);

  /**
   * A strict mode violation; one in samplingFrequency reports is sent.
   */
  void strictModeReport(String category, String message, String stackTrace, int samplingFrequency);

  void strictModeReport(String category, String message, String stackTrace);

  /**
   * A lint error found at run time; one in samplingFrequency reports is sent.
   */
  void runtimeLinterReport(
      String category,
      String message,
      Map<String, String> customData,
      int samplingFrequency);

  void runtimeLinterReport(String category, String message, Map<String, String> customData);

  void updateCrashReportEndpoint(String url);

  void putCustomData(String key, String value);

  void removeCustomData(String key);

  /**
   * The supplier is asked for the value each time a report is built.
   */
  void putLazyCustomData(String key, FbCustomReportDataSupplier valueSupplier);

  void putCurrentUserId(String userId);

  void reportLastActivity(String activityName);
}

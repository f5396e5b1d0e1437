/*
 * Logs soft-error, strict-mode and runtime-linter reports as warnings through BLog instead of
 * sending them anywhere. The endpoint, custom-data, user-id and last-activity calls do nothing. A
 * soft error that asks to fail harder is thrown as a RuntimeException when the injected TriState
 * provider answers YES. Every logging path goes through defaultReport, which builds a "Category /
 * Message / Caused By" text and logs it on a new background thread.
 */
package com.facebook.common.errorreporting;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.common.util.StringLocaleUtil;
import com.facebook.common.util.TriState;
import com.facebook.debug.log.BLog;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class StubFbErrorReporter extends AbstractFbErrorReporter {

  private static final String TAG_SOFT = "SOFT_ERROR";
  private static final String TAG_STRICT = "STRICT_MODE";
  private static final String TAG_RUNTIME_LINTER = "RUNTIME_LINTER";

  /**
   * Queried at each soft report that asks to fail harder, so the answer reflects that moment; only
   * TriState.YES leads to a throw, while NO or any other value falls through to logging.
   */
  private final Provider<TriState> mIsMeUserFbEmployeeProvider;

  @Inject
  public StubFbErrorReporter(@IsMeUserAnEmployee Provider<TriState> isMeUserFbEmployeeProvider) {
    mIsMeUserFbEmployeeProvider = isMeUserFbEmployeeProvider;
  }

  @Override
  public void softReport(SoftError softError) {
    String category = softError.getCategory();
    String message = softError.getMessage();
    Throwable cause = softError.getCause();
    // Because of the short-circuit &&, the provider is consulted only when the soft error asks to
    // fail harder.
    if (softError.shouldFailHarder() &&
        mIsMeUserFbEmployeeProvider.get() == TriState.YES) {
      throw new RuntimeException(
          "Soft Error FAILING HARDER: " + category + "\n" + "Message:" + message,
          cause);
    } else {
      // Created here on the caller's thread so its stack trace shows who reported the error; a
      // Throwable made inside the logging thread would only show that thread's run method.
      Throwable throwableForStackTrace = new Throwable();
      defaultThrowableReport(TAG_SOFT,
                             category,
                             message,
                             cause,
                             throwableForStackTrace);
    }
  }

  @Override
  public void strictModeReport(
      String category,
      String message,
      String stackTrace,
      int samplingFrequency) {
      // samplingFrequency is ignored, so every strict-mode report is logged.
      defaultStringReport(TAG_STRICT, category, message, stackTrace);
  }

  @Override
  public void strictModeReport(
      String category,
      String message,
      String stackTrace) {
    // A frequency of 1 is passed, although the four-argument overload does not use it.
    strictModeReport(category, message, stackTrace, 1);
  }

  @Override
  public void runtimeLinterReport(String category,
                                  String message,
                                  Map<String, String> customData,
                                  int samplingFrequency) {
    // Only the "stackTrace" entry of customData reaches the log, and the other entries are
    // dropped; a null map throws NullPointerException on the caller's thread.
    defaultMapReport(TAG_RUNTIME_LINTER, category, message, customData);
  }

  @Override
  public void runtimeLinterReport(String category,
                                  String message,
                                  Map<String, String> customData) {
    runtimeLinterReport(category, message, customData, 1);
  }

  @Override
  public void updateCrashReportEndpoint(String url) {
  }

  @Override
  public void putCustomData(String key, String value) {
  }

  @Override
  public void removeCustomData(String key) {
  }

  @Override
  public void putLazyCustomData(
      String key,
      FbCustomReportDataSupplier valueSupplier) {
  }

  @Override
  public void putCurrentUserId(String userId) {
  }

  @Override
  public void reportLastActivity(String activityName) {
  }

  private void defaultThrowableReport(
      final String TAG,
      final String category,
      final String message,
      final Throwable cause,
      final Throwable throwableForStackTrace) {
    // The cause goes into the stackTrace slot, so only its toString (class and message) is
    // appended, and the actual stack comes from throwableForStackTrace.
    defaultReport(TAG, category, message, cause, throwableForStackTrace);
  }

  private void defaultStringReport(
      final String TAG,
      final String category,
      final String message,
      final String stackTrace) {
    defaultReport(TAG, category, message, stackTrace, null);
  }

  private void defaultMapReport(
      final String TAG,
      final String category,
      final String message,
      final Map<String, String> customData) {
    defaultReport(TAG, category, message, customData.get("stackTrace"), null);
  }

  private void defaultReport(
      final String TAG,
      final String category,
      final String message,
      final Object stackTrace,
      final Object throwableForStackTrace) {

    // Each report starts its own thread, so the caller never waits for logging; the catch below
    // swallows anything thrown while formatting or logging.
    new Thread(new Runnable() {
      public void run() {
        try {
          StringBuilder logMessage = new StringBuilder();
          logMessage.append(StringLocaleUtil.formatStrLocaleSafe(
              "Category: %s\nMessage: %s",
              category,
              message));

          // A null stackTrace leaves out the "Caused By" line; for example, category "db", message
          // "slow" and no cause log exactly "Category: db\nMessage: slow".
          if (stackTrace != null) {
            logMessage.append("\nCaused By: ").append(stackTrace);
          }

          // Only softReport supplies a throwable here, so only soft errors get a stack trace
          // attached; strict-mode and linter reports log text alone.
          if (throwableForStackTrace != null) {
            BLog.w(TAG, logMessage.toString(), throwableForStackTrace);
          } else {
            BLog.w(TAG, logMessage.toString());
          }
        } catch (Throwable t) {
          // Never crash due to sending a report.
        }
      }
    }).start();
  }
}

/*
 * Turns soft errors, strict mode violations and runtime lint errors into exceptions and hands them
 * to ACRA's ErrorReporter singleton. Each report method decides on the caller's thread, through
 * shouldSend, whether to send, and builds the exception there; send() then queues the
 * handleException call on the injected executor, so the caller does not wait. The custom data
 * methods write straight to the same ACRA instance without going through the executor.
 */
package com.facebook.common.errorreporting;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.base.IsBetaBuild;
import com.facebook.common.random.InsecureRandom;
import com.facebook.common.util.TriState;
import com.google.common.collect.ImmutableMap;

import org.acra.CustomReportDataSupplier;
import org.acra.ErrorReporter;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Reporter that sends reports through ACRA's {@link ErrorReporter} on the error reporting
 * thread. Custom data goes to ACRA at once, so it is part of every later report, crashes too.
 */
@Singleton
public class FbErrorReporterImpl extends AbstractFbErrorReporter {

  /**
   * Keys of the extra data attached to a single report.
   */
  private static final String KEY_CATEGORY = "soft_error_category";
  private static final String KEY_STRICT_MODE_STACK_TRACE = "strict_mode_stack_trace";
  private static final String KEY_USER_ID = "uid";
  private static final String KEY_LAST_ACTIVITY = "last_activity";

  private final Provider<TriState> mIsMeUserAnEmployeeProvider;
  private final Provider<Boolean> mIsBetaBuildProvider;
  private final ExecutorService mExecutorService;
  private final Random mRandom;

  @Inject
  public FbErrorReporterImpl(
      @IsMeUserAnEmployee Provider<TriState> isMeUserAnEmployeeProvider,
      @IsBetaBuild Provider<Boolean> isBetaBuildProvider,
      @ErrorReportingSingleThreadExecutor ExecutorService executorService,
      @InsecureRandom Random random) {
    mIsMeUserAnEmployeeProvider = isMeUserAnEmployeeProvider;
    mIsBetaBuildProvider = isBetaBuildProvider;
    mExecutorService = executorService;
    mRandom = random;
  }

  @Override
  public void softReport(SoftError softError) {
    String category = softError.getCategory();
    String message = softError.getMessage();
    // As in StubFbErrorReporter, only an employee (YES) gets the exception.
    if (softError.shouldFailHarder() &&
        mIsMeUserAnEmployeeProvider.get() == TriState.YES) {
      // Thrown on the caller's thread before any sampling, with the original cause chained, and
      // nothing is sent; a user whose employee state is NO or UNSET falls through to the sampled
      // send.
      throw new RuntimeException(
          "Soft Error FAILING HARDER: " + category + "\n" + "Message:" + message,
          softError.getCause());
    }
    if (shouldSend(softError.getSamplingFrequency())) {
      // String.valueOf turns a null category into "null", since Guava's ImmutableMap rejects null
      // values.
      send(new SoftErrorException(category + ": " + message, softError.getCause()),
          ImmutableMap.of(KEY_CATEGORY, String.valueOf(category)));
    }
  }

  @Override
  public void strictModeReport(
      String category,
      String message,
      String stackTrace,
      int samplingFrequency) {
    if (shouldSend(samplingFrequency)) {
      send(new SoftErrorException(category + ": " + message, null),
          ImmutableMap.of(
              KEY_CATEGORY, String.valueOf(category),
              KEY_STRICT_MODE_STACK_TRACE, String.valueOf(stackTrace)));
    }
  }

  @Override
  public void strictModeReport(String category, String message, String stackTrace) {
    strictModeReport(category, message, stackTrace, 1);
  }

  @Override
  public void runtimeLinterReport(
      String category,
      String message,
      Map<String, String> customData,
      int samplingFrequency) {
    if (shouldSend(samplingFrequency)) {
      // The caller's map goes to ACRA unchanged as this report's extra data.
      send(new RuntimeLinterException(category + ": " + message), customData);
    }
  }

  @Override
  public void runtimeLinterReport(
      String category,
      String message,
      Map<String, String> customData) {
    runtimeLinterReport(category, message, customData, 1);
  }

  @Override
  public void updateCrashReportEndpoint(String url) {
    ErrorReporter.getInstance().setReportUrl(url);
  }

  @Override
  public void putCustomData(String key, String value) {
    ErrorReporter.getInstance().putCustomData(key, value);
  }

  @Override
  public void removeCustomData(String key) {
    ErrorReporter.getInstance().removeCustomData(key);
  }

  @Override
  public void putLazyCustomData(String key, final FbCustomReportDataSupplier valueSupplier) {
    // Adapts the supplier to ACRA's interface; the throwable that ACRA passes in is handed on to
    // the supplier.
    ErrorReporter.getInstance().putLazyCustomData(key, new CustomReportDataSupplier() {
      @Override
      public String getCustomData(Throwable throwable) {
        return valueSupplier.getCustomData(throwable);
      }
    });
  }

  @Override
  public void putCurrentUserId(String userId) {
    // Stored as custom data, so the id is attached to every later report until it is replaced.
    putCustomData(KEY_USER_ID, userId);
  }

  @Override
  public void reportLastActivity(String activityName) {
    putCustomData(KEY_LAST_ACTIVITY, activityName);
  }

  /**
   * One in samplingFrequency reports is sent; a beta build sends every one.
   */
  private boolean shouldSend(int samplingFrequency) {
    // A frequency of 0 or below counts as always-send, which also keeps nextInt from getting a
    // bound that is not positive; a null beta flag counts as not beta.
    if (samplingFrequency <= 1 || Boolean.TRUE.equals(mIsBetaBuildProvider.get())) {
      return true;
    }
    // nextInt(n) yields 0 to n-1, so 0 comes up about once in n calls: with 10, about one report
    // in ten is sent.
    return mRandom.nextInt(samplingFrequency) == 0;
  }

  private void send(final Throwable throwable, final Map<String, String> extraData) {
    // The throwable was built on the caller's thread, so its stack trace shows the reporter's
    // caller rather than the executor thread.
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {
        try {
          ErrorReporter.getInstance().handleException(throwable, extraData);
        } catch (Throwable t) {
          // Never crash due to sending a report.
        }
      }
    });
  }
}

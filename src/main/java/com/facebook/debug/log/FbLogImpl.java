/*
 * Writes each log call to android.util.Log and then to every injected FbLogWriter, after prefixing
 * the tag with the app prefix and, when known, the current process's short name. Overloads that
 * take a Throwable append a newline and its stack trace to the message. The wtf calls log at ERROR
 * and may also send a soft error report, allowed first by the caller's WtfToken and then by a
 * limiter that all instances share. Each method returns what android.util.Log.println returned.
 */
package com.facebook.debug.log;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.errorreporting.SoftError;
import com.facebook.common.process.ProcessName;
import com.facebook.common.process.ProcessUtil;
import com.facebook.common.ratelimiter.RateLimiter;
import com.facebook.common.time.SystemClock;
import com.facebook.common.util.ExceptionUtil;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FbLogImpl implements FbLog {

  /**
   * Passed to the limiter with a window of 60 * 60 * 1000 = 3,600,000 ms, so the limit applies per
   * hour.
   */
  private static final int MAX_WTF_REPORTS_PER_HOUR = 5;
  /**
   * Static, so every FbLogImpl instance and every WtfToken draws on this one budget.
   */
  private static final RateLimiter acraWtfRateLimiter =
      new RateLimiter(SystemClock.get(), MAX_WTF_REPORTS_PER_HOUR, 60 * 60 * 1000);

  /**
   * May be null; prefixTag then leaves tags unchanged.
   */
  private final String appPrefix;
  private final Set<FbLogWriter> fbLogWriterSet;
  private final FbErrorReporter fbErrorReporter;
  private final ProcessName processName;

  @Inject
  public FbLogImpl(
      @AppLoggingPrefix String appPrefix,
      Set<FbLogWriter> fbLogWriterSet,
      FbErrorReporter fbErrorReporter,
      ProcessUtil processUtil) {
    this.appPrefix = appPrefix;
    this.fbLogWriterSet = fbLogWriterSet;
    this.fbErrorReporter = fbErrorReporter;
    // Resolved once at construction, so every later tag uses the same process name.
    this.processName = processUtil.getNameOfCurrentProcess();
  }

  @Override
  public int v(String tag, String msg) {
    return this.log(Log.VERBOSE, tag, msg);
  }

  @Override
  public int v(String tag, String msg, Throwable tr) {
    // For example, msg "load failed" becomes "load failed\n" followed by the stack trace text.
    return this.log(Log.VERBOSE, tag, msg + '\n' + ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int d(String tag, String msg) {
    return this.log(Log.DEBUG, tag, msg);
  }

  @Override
  public int d(String tag, String msg, Throwable tr) {
    return this.log(Log.DEBUG, tag, msg + '\n' + ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int i(String tag, String msg) {
    return this.log(Log.INFO, tag, msg);
  }

  @Override
  public int i(String tag, String msg, Throwable tr) {
    return this.log(Log.INFO, tag, msg + '\n' + ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int w(String tag, String msg) {
    return this.log(Log.WARN, tag, msg);
  }

  @Override
  public int w(String tag, String msg, Throwable tr) {
    return this.log(Log.WARN, tag, msg + '\n' + ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int w(String tag, Throwable tr) {
    // No message is given here, so only the stack trace is logged.
    return this.log(Log.WARN, tag, ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int e(String tag, String msg) {
    return this.log(Log.ERROR, tag, msg);
  }

  @Override
  public int e(String tag, String msg, Throwable tr) {
    return this.log(Log.ERROR, tag, msg + '\n' + ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int wtf(WtfToken token, String tag, String msg) {
    // The report is attempted before the line is written, and it does not change the return value.
    this.maybeSendWtfErrorReport(token, tag, msg, null);
    return this.log(Log.ERROR, tag, msg);
  }

  @Override
  public int wtf(WtfToken token, String tag, String msg, Throwable tr) {
    this.maybeSendWtfErrorReport(token, tag, msg, tr);
    return this.log(Log.ERROR, tag, msg + '\n' + ExceptionUtil.getStackTraceString(tr));
  }

  @Override
  public int log(int priority, String tag, String msg) {
    // The tag is prefixed once, so the system log and every writer see the same tag.
    tag = this.prefixTag(tag);
    int result = android.util.Log.println(priority, tag, msg);
    // Writers run on the caller's thread in the set's iteration order; swallowing their throwables
    // keeps one failing writer from stopping the rest or reaching the caller.
    for (FbLogWriter w : fbLogWriterSet) {
      try {
        w.log(priority, tag, msg);
      } catch (Throwable e) {
        // No log here since this is the logging system.
      }
    }

    return result;
  }

  private void maybeSendWtfErrorReport(
      WtfToken token, String tag, String msg, Throwable tr) {
    // Fake exception for marking with
    final Throwable tf = new TerribleFailure(tag + ": " + msg, tr);

    // The && short-circuits, so the shared hourly limiter is consumed only when the token has
    // already allowed the report.
    if (token.checkCanSendReport() && acraWtfRateLimiter.take()) {
      // The cause is the TerribleFailure, which carries this call's stack and wraps tr; tr is null
      // when the overload without a Throwable is used.
      fbErrorReporter.softReport(
          SoftError.newBuilder(tag, msg).setCause(tf).setSamplingFrequency(1).build());
    }
  }

  /**
   * With prefix "app", process short name "svc" and tag "Net", the result is "app(:svc):Net"; with
   * no process name it is "app:Net".
   */
  private String prefixTag(String tag) {
    if (appPrefix != null) {
      if (processName != null) {
        tag = appPrefix + "(:" + processName.getShortNameForDiagnostics() + "):" + tag;
      } else {
        tag = appPrefix + ":" + tag;
      }
    }

    return tag;
  }
}

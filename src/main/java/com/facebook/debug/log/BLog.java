/*
 * Every overload ends in the private log method, which drops lines the build does not allow and
 * then writes to android.util.Log or to the FbLog set by init. The variadic overloads check the
 * level before formatting, the Throwable overloads pass msg unformatted, and the Class overloads
 * only turn the class into a tag. wtf skips the level check: it goes to the FbLog's wtf with the
 * token, or to a plain error line when no FbLog is set.
 */
package com.facebook.debug.log;

import android.util.Log;

import com.facebook.base.BuildConstants;

/**
 * Static logging facade. Until init() hands it an FbLog it writes straight to android.util.Log;
 * after that every line goes through the FbLog. Tags may be given as a class, which stands for
 * its simple name; messages with arguments are formatted with String.format.
 */
public class BLog {
  /**
   * Volatile, so a logger set by init on one thread is seen by every other. Each call reads it
   * once into a local, so a concurrent init cannot switch loggers partway through a call.
   */
  private static volatile FbLog sFbLog;

  private BLog() {
  }

  public static void init(FbLog fbLog) {
    sFbLog = fbLog;
  }

  /**
   * Verbose and debug lines are written in beta builds only.
   */
  public static boolean isLoggable(int level) {
    // Log.DEBUG and Log.VERBOSE are below Log.INFO, so they pass only when isBetaBuild is true;
    // INFO, WARN and ERROR pass in every build.
    return level >= Log.INFO || BuildConstants.isBetaBuild();
  }

  private static String tag(Class<?> tag) {
    return LogPrefixer.renderClass(tag);
  }

  private static String format(String msg, Object... args) {
    // With no arguments the message is used as is, so a percent sign in it is not parsed as a
    // format. With arguments, a malformed format makes String.format throw.
    return args.length == 0 ? msg : String.format(msg, args);
  }

  private static int log(int priority, String tag, String msg, Throwable tr) {
    if (!isLoggable(priority)) {
      return 0;
    }
    FbLog fbLog = sFbLog;
    if (fbLog == null) {
      // Log.println takes no Throwable, so the stack trace is appended after a newline.
      return Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
    if (tr == null) {
      return fbLog.log(priority, tag, msg);
    }
    switch (priority) {
      case Log.VERBOSE:
        return fbLog.v(tag, msg, tr);
      case Log.DEBUG:
        return fbLog.d(tag, msg, tr);
      case Log.INFO:
        return fbLog.i(tag, msg, tr);
      case Log.WARN:
        return fbLog.w(tag, msg, tr);
      // ERROR, ASSERT and any unknown priority that comes with a Throwable are logged as errors.
      default:
        return fbLog.e(tag, msg, tr);
    }
  }

  public static int v(String tag, String msg, Object... args) {
    // The level is checked before formatting, so a dropped line costs no String.format; log checks
    // the level again.
    return isLoggable(Log.VERBOSE) ? log(Log.VERBOSE, tag, format(msg, args), null) : 0;
  }

  public static int v(Class<?> tag, String msg, Object... args) {
    return v(tag(tag), msg, args);
  }

  /**
   * Java picks this overload over the variadic one whenever the third argument is a Throwable, so
   * an exception is never fed to String.format.
   */
  public static int v(String tag, String msg, Throwable tr) {
    return log(Log.VERBOSE, tag, msg, tr);
  }

  public static int v(Class<?> tag, String msg, Throwable tr) {
    return v(tag(tag), msg, tr);
  }

  public static int d(String tag, String msg, Object... args) {
    return isLoggable(Log.DEBUG) ? log(Log.DEBUG, tag, format(msg, args), null) : 0;
  }

  public static int d(Class<?> tag, String msg, Object... args) {
    return d(tag(tag), msg, args);
  }

  public static int d(String tag, String msg, Throwable tr) {
    return log(Log.DEBUG, tag, msg, tr);
  }

  public static int d(Class<?> tag, String msg, Throwable tr) {
    return d(tag(tag), msg, tr);
  }

  public static int i(String tag, String msg, Object... args) {
    return isLoggable(Log.INFO) ? log(Log.INFO, tag, format(msg, args), null) : 0;
  }

  public static int i(Class<?> tag, String msg, Object... args) {
    return i(tag(tag), msg, args);
  }

  public static int i(String tag, String msg, Throwable tr) {
    return log(Log.INFO, tag, msg, tr);
  }

  public static int i(Class<?> tag, String msg, Throwable tr) {
    return i(tag(tag), msg, tr);
  }

  public static int w(String tag, String msg, Object... args) {
    return isLoggable(Log.WARN) ? log(Log.WARN, tag, format(msg, args), null) : 0;
  }

  public static int w(Class<?> tag, String msg, Object... args) {
    return w(tag(tag), msg, args);
  }

  public static int w(String tag, String msg, Throwable tr) {
    return log(Log.WARN, tag, msg, tr);
  }

  public static int w(Class<?> tag, String msg, Throwable tr) {
    return w(tag(tag), msg, tr);
  }

  public static int w(String tag, Throwable tr) {
    // An empty message, so the line is just the stack trace (after a newline when no FbLog is
    // set).
    return log(Log.WARN, tag, "", tr);
  }

  public static int w(Class<?> tag, Throwable tr) {
    return w(tag(tag), tr);
  }

  public static int e(String tag, String msg, Object... args) {
    return isLoggable(Log.ERROR) ? log(Log.ERROR, tag, format(msg, args), null) : 0;
  }

  public static int e(Class<?> tag, String msg, Object... args) {
    return e(tag(tag), msg, args);
  }

  public static int e(String tag, String msg, Throwable tr) {
    return log(Log.ERROR, tag, msg, tr);
  }

  public static int e(Class<?> tag, String msg, Throwable tr) {
    return e(tag(tag), msg, tr);
  }

  /**
   * An error that should never happen: logged, and reported through the FbLog as the token's
   * rate limit allows.
   */
  public static int wtf(WtfToken token, String tag, String msg, Object... args) {
    // The cast sends the call to the Throwable overload below instead of back into this variadic
    // one.
    return wtf(token, tag, format(msg, args), (Throwable) null);
  }

  public static int wtf(WtfToken token, Class<?> tag, String msg, Object... args) {
    return wtf(token, tag(tag), msg, args);
  }

  public static int wtf(WtfToken token, String tag, String msg, Throwable tr) {
    FbLog fbLog = sFbLog;
    if (fbLog == null) {
      // Without an FbLog the token is not used, and the line becomes a plain error.
      return log(Log.ERROR, tag, msg, tr);
    }
    return tr == null ? fbLog.wtf(token, tag, msg) : fbLog.wtf(token, tag, msg, tr);
  }

  public static int wtf(WtfToken token, Class<?> tag, String msg, Throwable tr) {
    return wtf(token, tag(tag), msg, tr);
  }
}

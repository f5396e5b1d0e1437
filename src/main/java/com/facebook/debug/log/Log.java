/*
 * Static helpers that forward to android.util.Log only in beta builds; in other builds the log
 * methods do nothing and isLoggable returns false. A tag comes from an explicit string, from a
 * class's simple name through LogPrefixer, or, for the overloads that take only text, from the
 * calling stack frame. Unlike FbLogImpl, these helpers add no app prefix and do not reach
 * FbLogWriter instances.
 */
package com.facebook.debug.log;

import com.facebook.base.BuildConstants;

public class Log {
  /**
   * These values match the android.util.Log priority constants, which FbLogImpl passes straight to
   * android.util.Log.println.
   */
  public static final int ASSERT  = 7;
  public static final int DEBUG   = 3;
  public static final int ERROR   = 6;
  public static final int INFO    = 4;
  public static final int VERBOSE = 2;
  public static final int WARN    = 5;

  /**
   * "com.facebook." is 13 characters, so getTag starts its search for a dot at index 13.
   */
  private static final int packagePrefixLength = "com.facebook.".length();
  /**
   * The fully qualified name of this class, compared against each stack frame's class name.
   */
  private static final String logClassName = Log.class.getName();

  /**
   * Get the logging tag from the stack trace. The returned tag is a shortened class name, method
   * name and line number.
   *
   * @return the logging tag
   */
  private static String getTag() {
    // Find the first frame of this class, then skip past all frames of this class; the next frame
    // is the caller.
    final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    // The first loop reaches this class's first frame, which is getTag; the step past it and the
    // second loop skip the logging overload that called getTag, so i lands on the code that called
    // Log.
    int i = 0, s = stack.length;
    while (i < s && !logClassName.equals(stack[i].getClassName())) i++;
    i++;
    while (i < s && logClassName.equals(stack[i].getClassName())) i++;
    if (i >= s) {
      return "unknown";
    }
    // The stack is read again from the same method at the same depth, so index i still points at
    // the caller.
    final StackTraceElement element = Thread.currentThread().getStackTrace()[i];

    // Drop everything up to the first dot after the com.facebook. prefix
    String className = element.getClassName();
    // For "com.facebook.app.ui.Feed" the first dot at or after index 13 follows "app", giving
    // "ui.Feed" and a tag such as "ui.Feed.onCreate:42"; names with no dot from index 13 onward
    // are kept whole.
    int firstDotAfterPrefix = (className.indexOf('.', packagePrefixLength));
    if (firstDotAfterPrefix != -1) {
      className = className.substring(firstDotAfterPrefix + 1);
    }
    return className + "." + element.getMethodName() + ":" + element.getLineNumber();
  }

  /**
   * An over-long tag makes android.util.Log.isLoggable throw, so it is treated as loggable instead
   * of failing the check.
   */
  public static boolean isLoggable(String tag, int level) {
    if (!BuildConstants.isBetaBuild()) {
      return false;
    }
    // android.util.Log.isLoggable(tag, level) requires that the tag length is <= 23 or else it
    // will throw IllegalArgumentException.
    try {
      return android.util.Log.isLoggable(tag, level);
    } catch (IllegalArgumentException e) {
      return true;
    }
  }

  /**
   * The check uses the class's simple name, the same tag the Class overloads log with.
   */
  public static boolean isLoggable(
      Class<?> clazz, int level) {
    if (!BuildConstants.isBetaBuild()) {
      return false;
    }
    try {
      return android.util.Log.isLoggable(LogPrefixer.renderClass(clazz), level);
    } catch (IllegalArgumentException e) {
      return true;
    }
  }

  /**
   * A tag drawn from the stack costs two stack traces per call, and that cost is paid only in beta
   * builds.
   */
  public static void e(String text) {
    if (BuildConstants.isBetaBuild()) {
      // The two-argument overload's frame is also in this class, so getTag skips it as well.
      e(getTag(), text);
    }
  }

  public static void e(String tag, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.e(tag, text);
    }
  }

  /**
   * The tag is the simple class name, without the package.
   */
  public static void e(Class<?> clazz, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.e(LogPrefixer.renderClass(clazz), text);
    }
  }

  /**
   * The throwable goes to android.util.Log, which prints it after the text.
   */
  public static void e(String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      e(getTag(), text, t);
    }
  }

  public static void e(String tag, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.e(tag, text, t);
    }
  }

  public static void e(Class<?> clazz, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.e(LogPrefixer.renderClass(clazz), text, t);
    }
  }

  /**
   * The same stack-derived tag rule applies here as for e(String).
   */
  public static void w(String text) {
    if (BuildConstants.isBetaBuild()) {
      w(getTag(), text);
    }
  }

  public static void w(String tag, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.w(tag, text);
    }
  }

  public static void w(Class<?> clazz, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.w(LogPrefixer.renderClass(clazz), text);
    }
  }

  public static void w(String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      w(getTag(), text, t);
    }
  }

  public static void w(String tag, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.w(tag, text, t);
    }
  }

  public static void w(Class<?> clazz, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.w(LogPrefixer.renderClass(clazz), text, t);
    }
  }

  /**
   * The tag comes from the caller's frame, so it includes the calling method and line.
   */
  public static void i(String text) {
    if (BuildConstants.isBetaBuild()) {
      i(getTag(), text);
    }
  }

  public static void i(String tag, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.i(tag, text);
    }
  }

  public static void i(Class<?> clazz, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.i(LogPrefixer.renderClass(clazz), text);
    }
  }

  public static void i(String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      i(getTag(), text, t);
    }
  }

  public static void i(String tag, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.i(tag, text, t);
    }
  }

  public static void i(Class<?> clazz, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.i(LogPrefixer.renderClass(clazz), text, t);
    }
  }

  /**
   * Verbose lines are still subject to android.util.Log filtering; only the beta check happens
   * here.
   */
  public static void v(String text) {
    if (BuildConstants.isBetaBuild()) {
      v(getTag(), text);
    }
  }

  public static void v(String tag, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.v(tag, text);
    }
  }

  public static void v(Class<?> clazz, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.v(LogPrefixer.renderClass(clazz), text);
    }
  }

  public static void v(String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      v(getTag(), text, t);
    }
  }

  public static void v(String tag, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.v(tag, text, t);
    }
  }

  public static void v(Class<?> clazz, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.v(LogPrefixer.renderClass(clazz), text, t);
    }
  }

  /**
   * Debug output follows the same beta gate as the other priority levels.
   */
  public static void d(String text) {
    if (BuildConstants.isBetaBuild()) {
      d(getTag(), text);
    }
  }

  public static void d(String tag, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.d(tag, text);
    }
  }

  public static void d(Class<?> clazz, String text) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.d(LogPrefixer.renderClass(clazz), text);
    }
  }

  public static void d(String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      d(getTag(), text, t);
    }
  }

  public static void d(String tag, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.d(tag, text, t);
    }
  }

  /**
   * This last overload, like the other Class overloads, tags with LogPrefixer.renderClass.
   */
  public static void d(Class<?> clazz, String text, Throwable t) {
    if (BuildConstants.isBetaBuild()) {
      android.util.Log.d(LogPrefixer.renderClass(clazz), text, t);
    }
  }
}

package com.facebook.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class ExceptionUtil {
  private ExceptionUtil() {
  }

  /**
   * The throwable's stack trace, with its causes, as printStackTrace writes it; "" for null.
   */
  public static String getStackTraceString(Throwable throwable) {
    if (throwable == null) {
      return "";
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);
    printWriter.flush();
    return stringWriter.toString();
  }
}

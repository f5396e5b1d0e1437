package com.facebook.common.errorreporting;

import org.acra.NonCrashException;

/**
 * Indicates that the linter reported a lint error to crash reporting. This
 * exception never gets thrown, just sent as a fake crash. Can be looked up
 * with 'runtime lint report'
 */
public class RuntimeLinterException extends Exception implements NonCrashException {

  public RuntimeLinterException() {
    this("Runtime lint report");
  }

  public RuntimeLinterException(String message) {
    super(message);
  }

  /**
   * Always returns the same lowercase label, whatever message was passed to the constructor.
   */
  @Override
  public String getExceptionFriendlyName() {
    return "runtime lint report";
  }
}

package com.facebook.http.protocol;

import java.io.IOException;

/**
 * Wrap an exception in order to be able to throw it through APIs that don't
 * want arbitrary exceptions thrown.
 */
class IOExecutionExceptionWrapper extends IOException {
  /**
   * Only an Exception can be stored as the cause, so the cast in getCauseAsException holds.
   */
  private IOExecutionExceptionWrapper(Exception cause) {
    initCause(cause);
  }

  public Exception getCauseAsException() {
    return (Exception) getCause();
  }

  /**
   * Wrap a given exception and throw it. If the thrown exception is an IOException,
   * just throw it without wrapping.
   * @return never returns normally
   * @throws IOException
   */
  public static IOException propagate(Exception cause) throws IOException {
    // The declared IOException return type lets callers write "throw propagate(e)"; this method
    // always throws.
    if (cause instanceof IOException) {
      // Don't wrap IOExceptions if it isn't necessary
      throw (IOException) cause;
    }
    throw new IOExecutionExceptionWrapper(cause);
  }

  /**
   * Unwrap an exception, if it was wrapped by propagate.
   * @return The original, unwrapped exception
   */
  public static Exception unwrap(Exception cause) {
    if (cause instanceof IOExecutionExceptionWrapper) {
      return ((IOExecutionExceptionWrapper) cause).getCauseAsException();
    }
    // Exceptions that propagate did not wrap are returned unchanged.
    return cause;
  }
}

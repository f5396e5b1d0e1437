package org.acra;

/**
 * Stand-in for the crash-reporter fork's type (not served by Maven Central): where
 * {@link ErrorReporter} writes its own log lines.
 */
public interface LogBridge {
  void log(String tag, String message, Throwable throwable);
}

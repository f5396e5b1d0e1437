package org.acra;

/**
 * Stand-in for the crash-reporter fork's type (not served by Maven Central): marks a throwable
 * that is reported without the app having crashed. Its report is filed under the friendly name.
 */
public interface NonCrashException {
  String getExceptionFriendlyName();
}

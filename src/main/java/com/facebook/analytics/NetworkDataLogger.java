package com.facebook.analytics;

/**
 * Keeps how much data each HTTP request used. This app binds none (null), so no request's data
 * use is kept.
 */
public interface NetworkDataLogger {
  void logResponse(String requestName, long responseBytes);
}

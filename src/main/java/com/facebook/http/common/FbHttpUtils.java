package com.facebook.http.common;

import com.facebook.http.observer.HttpFlowPerformanceLogger;

import org.apache.http.protocol.HttpContext;

import javax.inject.Inject;

/**
 * Reads what the HTTP request processor keeps about a request in its context.
 */
public class FbHttpUtils {
  @Inject
  public FbHttpUtils() {
  }

  /**
   * The friendly name the request was made with, or "unknown".
   */
  public String getRequestFriendlyName(HttpContext context) {
    Object name = context.getAttribute(
        HttpFlowPerformanceLogger.CONTEXT_PERFORMANCE_LOGGER_REQUEST_FRIENDLY_NAME);
    return name != null ? name.toString() : "unknown";
  }
}

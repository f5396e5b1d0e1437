package com.facebook.http.common;

import javax.annotation.Nullable;

import org.apache.http.HttpRequest;

/**
 * Reads the app's own settings that travel on a request's params.
 */
public class FbHttpParamsUtility {
  private static final String PARAM_IS_SESSION_SAMPLED = "fb_is_session_sampled";
  private static final String PARAM_PARENT_SEQUENCE_IDENTIFIER = "fb_parent_sequence_identifier";

  /**
   * False unless the request says its session was sampled.
   */
  public static boolean getIsSessionSampled(HttpRequest request) {
    return request.getParams().getBooleanParameter(PARAM_IS_SESSION_SAMPLED, false);
  }

  /**
   * The sequence that started this request, or null if none is named.
   */
  @Nullable
  public static String getParentSequenceIdentifier(HttpRequest request) {
    return (String) request.getParams().getParameter(PARAM_PARENT_SEQUENCE_IDENTIFIER);
  }
}

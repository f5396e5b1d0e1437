package com.facebook.http.common;

/**
 * Whether a request may go through the Volley HTTP stack. This app has no Volley stack: every
 * request goes through {@link FbHttpRequestProcessor}, whatever this says.
 */
public enum VolleyBehavior {
  DEFAULT,
}

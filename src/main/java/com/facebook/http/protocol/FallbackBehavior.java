package com.facebook.http.protocol;

/**
 * What the HTTP layer may do with a request that its server can't serve. Nothing in this app
 * sends a request elsewhere, so a request runs as it is.
 */
public enum FallbackBehavior {
  NONE,
}

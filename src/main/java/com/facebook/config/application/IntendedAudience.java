package com.facebook.config.application;

/**
 * Who a build of an app is meant for.
 */
public enum IntendedAudience {
  DEVELOPMENT,
  PUBLIC,
}

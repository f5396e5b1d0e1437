package com.facebook.analytics.util;

import javax.inject.Inject;

/**
 * Helpers for the network data logger; the app binds no such logger, so none are used yet.
 */
public class NetworkDataLogUtils {
  @Inject
  public NetworkDataLogUtils() {
  }
}

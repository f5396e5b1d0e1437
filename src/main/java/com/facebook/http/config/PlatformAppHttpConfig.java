package com.facebook.http.config;

/**
 * Where the app's API requests go.
 */
public interface PlatformAppHttpConfig {
  /**
   * The URL that a method's relative URI is added to, ending in "/", e.g. "https://facebook.com/".
   */
  String getBaseUrl();
}

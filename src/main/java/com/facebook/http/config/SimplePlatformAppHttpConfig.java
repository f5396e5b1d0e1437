package com.facebook.http.config;

/**
 * An HTTP config for one server, named by its domain ("host" or "host:port").
 */
public class SimplePlatformAppHttpConfig implements PlatformAppHttpConfig {
  private final String mBaseUrl;

  public SimplePlatformAppHttpConfig(String domain, boolean useHttps) {
    mBaseUrl = (useHttps ? "https://" : "http://") + domain + "/";
  }

  @Override
  public String getBaseUrl() {
    return mBaseUrl;
  }
}

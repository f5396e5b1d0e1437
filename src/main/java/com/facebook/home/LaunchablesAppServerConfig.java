package com.facebook.home;

import com.facebook.config.server.ServerConfig;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.facebook.http.config.SimplePlatformAppHttpConfig;

/**
 * Fixed server config: one HTTP config for "facebook.com" is shared by the current, production and
 * bootstrap getters.
 */
public class LaunchablesAppServerConfig implements ServerConfig {
  private final PlatformAppHttpConfig mHttpConfig =
      new SimplePlatformAppHttpConfig("facebook.com", true);

  @Override
  public String getUserAgent() {
    return "";
  }

  @Override
  public PlatformAppHttpConfig getHttpConfig() {
    return mHttpConfig;
  }

  @Override
  public PlatformAppHttpConfig getProductionHttpConfig() {
    return mHttpConfig;
  }

  @Override
  public PlatformAppHttpConfig getBootstrapHttpConfig() {
    return mHttpConfig;
  }
}

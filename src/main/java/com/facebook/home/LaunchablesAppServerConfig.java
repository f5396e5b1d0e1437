package com.facebook.home;

import com.facebook.config.server.ServerConfig;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.facebook.http.config.SimplePlatformAppHttpConfig;

/**
 * The app's server config: one HTTP config, for the server that the setting {@link #API_SERVER}
 * names, is shared by the current, production and bootstrap getters.
 */
public class LaunchablesAppServerConfig implements ServerConfig {
  /**
   * The system property that names the API server as "host:port", such as the local stand-in's
   * address; read when the config is made.
   */
  public static final String API_SERVER = "launchables.api_server";

  private final PlatformAppHttpConfig mHttpConfig =
      new SimplePlatformAppHttpConfig(System.getProperty(API_SERVER, "127.0.0.1:8080"), false);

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

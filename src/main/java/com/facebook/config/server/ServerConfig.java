package com.facebook.config.server;

import com.facebook.http.config.PlatformAppHttpConfig;

/**
 * The servers an app talks to. The app module binds it; the HTTP module hands its configs on.
 */
public interface ServerConfig {
  String getUserAgent();

  /**
   * The servers in use now.
   */
  PlatformAppHttpConfig getHttpConfig();

  PlatformAppHttpConfig getProductionHttpConfig();

  PlatformAppHttpConfig getBootstrapHttpConfig();
}

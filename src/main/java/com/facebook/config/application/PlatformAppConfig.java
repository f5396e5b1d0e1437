package com.facebook.config.application;

/**
 * The Platform App ID, API Key and App Secret bound for this process.
 */
public interface PlatformAppConfig {

  /**
   * @return Unique Platform App ID to which this library is to be bound.
   */
  String getAppId();

  /**
   * @return Platform API Key for this library.
   */
  String getApiKey();
  
  /**
   * @return Platform App Secret for this library.
   */
  String getAppSecret();
}

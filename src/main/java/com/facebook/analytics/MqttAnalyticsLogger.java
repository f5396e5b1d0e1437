package com.facebook.analytics;

import javax.inject.Inject;

/**
 * Logs the events of the MQTT push connection; this app has no such connection, so it logs none.
 */
public class MqttAnalyticsLogger {
  @Inject
  public MqttAnalyticsLogger() {
  }
}

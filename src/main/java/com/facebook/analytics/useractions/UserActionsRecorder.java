package com.facebook.analytics.useractions;

/**
 * Holds the master switch of user action recording, which turns off for the whole process once
 * the proxies can no longer reach the views' listeners.
 */
public class UserActionsRecorder {

  private static volatile boolean sMasterSwitch = true;

  public static void setMasterSwitch(boolean on) {
    sMasterSwitch = on;
  }
}

package com.facebook.base.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends actions about the app's activities to the receivers of this process.
 */
public class ActivityBroadcaster {
  private final LocalBroadcastManager mLocalBroadcastManager;

  public ActivityBroadcaster(LocalBroadcastManager localBroadcastManager) {
    mLocalBroadcastManager = localBroadcastManager;
  }

  public void broadcastLocalAction(String action) {
    mLocalBroadcastManager.sendBroadcast(new Intent(action));
  }
}

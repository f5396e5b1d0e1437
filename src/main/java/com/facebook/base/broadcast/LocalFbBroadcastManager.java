/*
 * Adapts LocalBroadcastManager to FbBroadcastManager by passing each call straight through.
 * Receivers built from it register only within this process, and its sends reach only those
 * receivers.
 */
package com.facebook.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The FbBroadcastManager over LocalBroadcastManager: broadcasts stay in this process.
 */
public class LocalFbBroadcastManager extends FbBroadcastManager {
  private final LocalBroadcastManager mLocalBroadcastManager;

  public LocalFbBroadcastManager(LocalBroadcastManager localBroadcastManager) {
    mLocalBroadcastManager = localBroadcastManager;
  }

  @Override
  public void sendBroadcast(Intent intent) {
    mLocalBroadcastManager.sendBroadcast(intent);
  }

  @Override
  protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // No export flag is needed, unlike in ContextFbBroadcastManager, since local broadcasts never
    // leave the process.
    mLocalBroadcastManager.registerReceiver(receiver, filter);
  }

  @Override
  protected void unregisterReceiver(BroadcastReceiver receiver) {
    mLocalBroadcastManager.unregisterReceiver(receiver);
  }
}

package com.facebook.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Intent;

import com.facebook.content.ActionReceiver;
import com.facebook.content.DynamicSecureBroadcastReceiver;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Sends broadcasts and builds receivers that register themselves, over one channel: within the
 * process (LocalBroadcast), across the app's processes (CrossFbProcessBroadcast) or across apps
 * (CrossFbAppBroadcast).
 */
public abstract class FbBroadcastManager {

  public abstract void sendBroadcast(Intent intent);

  protected abstract void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

  protected abstract void unregisterReceiver(BroadcastReceiver receiver);

  public ReceiverBuilder obtainReceiverBuilder() {
    return new ReceiverBuilder();
  }

  /**
   * Collects the ActionReceiver of each action for one receiver.
   */
  public class ReceiverBuilder {
    private final ImmutableMap.Builder<String, ActionReceiver> mActionReceivers =
        ImmutableMap.builder();

    private ReceiverBuilder() {
    }

    public ReceiverBuilder addActionReceiver(String action, ActionReceiver actionReceiver) {
      mActionReceivers.put(action, actionReceiver);
      return this;
    }

    public SelfRegistrableReceiver build() {
      return new SelfRegistrableReceiver(mActionReceivers.build());
    }
  }

  /**
   * A receiver for the actions it was built with, registered on this manager by register() and
   * taken off by unregister(). Each call is a no-op when the receiver is already in that state.
   */
  public class SelfRegistrableReceiver {
    private final BroadcastReceiver mReceiver;
    private final IntentFilter mIntentFilter = new IntentFilter();
    private boolean mIsRegistered;

    private SelfRegistrableReceiver(Map<String, ActionReceiver> actionReceivers) {
      mReceiver = new DynamicSecureBroadcastReceiver(actionReceivers);
      for (String action : actionReceivers.keySet()) {
        mIntentFilter.addAction(action);
      }
    }

    public synchronized void register() {
      if (!mIsRegistered) {
        registerReceiver(mReceiver, mIntentFilter);
        mIsRegistered = true;
      }
    }

    public synchronized void unregister() {
      if (mIsRegistered) {
        unregisterReceiver(mReceiver);
        mIsRegistered = false;
      }
    }
  }
}

package com.facebook.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.debug.log.BLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A BroadcastReceiver that hands each intent to the ActionReceiver of its action. An intent whose
 * action has no ActionReceiver is ignored, whatever filter the receiver was registered with.
 */
public class DynamicSecureBroadcastReceiver extends BroadcastReceiver
    implements BroadcastReceiverLike {
  private static final Class<?> TAG = DynamicSecureBroadcastReceiver.class;

  private final Map<String, ActionReceiver> mActionReceivers;

  public DynamicSecureBroadcastReceiver(String action, ActionReceiver actionReceiver) {
    this(ImmutableMap.of(action, actionReceiver));
  }

  public DynamicSecureBroadcastReceiver(Map<String, ActionReceiver> actionReceivers) {
    mActionReceivers = ImmutableMap.copyOf(actionReceivers);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    ActionReceiver actionReceiver = action == null ? null : mActionReceivers.get(action);
    if (actionReceiver == null) {
      BLog.w(TAG, "Ignoring an intent with unexpected action " + action);
      return;
    }
    actionReceiver.onReceive(context, intent, this);
  }
}

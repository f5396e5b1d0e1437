package com.facebook.content;

import android.content.Context;
import android.content.Intent;

/**
 * Handles one broadcast action for a receiver that maps actions to ActionReceivers.
 */
public interface ActionReceiver {
  void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver);
}

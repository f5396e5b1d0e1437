/*
 * On the clear-default-home action, builds a fresh HomeIntentTakeoverHelper from the received
 * context and runs its clearDefaultHomeIntent sequence. Other actions are ignored.
 */
package com.facebook.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.home.intent.HomeIntentTakeoverHelper;

public class HomeIntentBroadcastReceiver extends BroadcastReceiver {

  /**
   * The action string ends in ACTION_HOME_INTENT rather than matching the constant's name, and
   * senders must use the string value.
   */
  private static final String ACTION_CLEAR_DEFAULT_HOME_INTENT =
      "com.facebook.intent.action.ACTION_HOME_INTENT";

  private HomeIntentTakeoverHelper mHomeIntentTakeoverHelper;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (ACTION_CLEAR_DEFAULT_HOME_INTENT.equals(intent.getAction())) {
      this.mHomeIntentTakeoverHelper = new HomeIntentTakeoverHelper(context);
      this.mHomeIntentTakeoverHelper.clearDefaultHomeIntent();
    }
  }
}

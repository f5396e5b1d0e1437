/*
 * On the release-home action, clears all preferred-activity defaults recorded for this app's
 * package, the Home default included. Broadcasts with other actions are ignored.
 */
package com.facebook.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HomeIntentReleaseBroadcastReceiver extends BroadcastReceiver {

  private static final String ACTION_RELEASE_HOME_INTENT =
    "com.facebook.intent.action.ACTION_RELEASE_HOME_INTENT";

  @Override
  public void onReceive(Context context, Intent intent) {
    if(ACTION_RELEASE_HOME_INTENT.equals(intent.getAction()))
      context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
  }
}

/*
 * Handles the toggle-home broadcast by enabling or disabling the component the subclass chooses,
 * according to the boolean enable_home extra. Intents with any other action are ignored.
 */
package com.facebook.home.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.facebook.home.intent.ComponentNameHelper;

public abstract class AbstractHomeIntentToggleBroadcastReceiver extends BroadcastReceiver {

  private static final String ACTION_TOGGLE_HOME_INTENT =
      "com.facebook.intent.action.ACTION_TOGGLE_HOME_INTENT";
  public static final String ENABLE_HOME_EXTRA_KEY = "enable_home";

  @Override
  public void onReceive(Context context, Intent intent) {
    if(ACTION_TOGGLE_HOME_INTENT.equals(intent.getAction())) {
      ComponentNameHelper mComponentNameHelper = new ComponentNameHelper(
          context.getPackageManager(),
          getHomeComponent(context));

      // A missing extra defaults to true, so a toggle intent without the extra enables the
      // component.
      boolean enableHome = intent.getBooleanExtra(ENABLE_HOME_EXTRA_KEY, true);
      mComponentNameHelper.setComponentEnabled(enableHome);
    }
  }

  protected abstract ComponentName getHomeComponent(Context context);
}

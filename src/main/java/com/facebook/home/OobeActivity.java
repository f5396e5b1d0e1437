/*
 * Finishes the onboarding screen after a main-app launch attempt; if no activity started, this
 * app's own launch intent is started first.
 */
package com.facebook.home;

import com.facebook.home.activities.AbstractOobeActivity;
import com.facebook.home.redirect.MainAppHelper;

public class OobeActivity extends AbstractOobeActivity {
  @Override
  protected void handleMainAppLaunchResult(MainAppHelper.MainAppLaunchResult launchResult) {
    if (launchResult != MainAppHelper.MainAppLaunchResult.ACTIVITY_STARTED) {
      startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
    finish();
  }
}

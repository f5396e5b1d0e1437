/*
 * On creation, gets MainAppHelper from the injector, asks it to launch the main app with the OOBE
 * launch type, and passes the result to the subclass. Unlike the Home variant, it does not finish
 * itself.
 */
package com.facebook.home.activities;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.home.redirect.MainAppHelper;
import com.facebook.inject.FbInjector;

public abstract class AbstractOobeActivity extends Activity {
  protected MainAppHelper mMainAppHelper;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mMainAppHelper = FbInjector.get(this).getInstance(MainAppHelper.class);
    handleMainAppLaunchResult(mMainAppHelper.launchMainAppIntentHandler(MainAppHelper.MainAppLaunchType.OOBE));
  }

  protected abstract void handleMainAppLaunchResult(MainAppHelper.MainAppLaunchResult result);
}

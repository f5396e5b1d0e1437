/*
 * Acts as a pass-through Home screen. Each Home intent, whether it creates the activity or arrives
 * at an existing instance, asks the injected MainAppHelper to launch the main app with the
 * HOME_BUTTON launch type. It then hands the launch result to the subclass and finishes.
 */
package com.facebook.home.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.home.redirect.MainAppHelper;
import com.facebook.inject.FbInjector;

/**
 * Null activity which is triggered by Launcher after pressing Home button and
 * hits Home intents. Launch main app and finish.
 */
public abstract class AbstractHomeActivity extends Activity {
  protected MainAppHelper mMainAppHelper;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    launchMainAppAndHandleResult();
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    launchMainAppAndHandleResult();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Also finishes on resume, which covers a return to this activity that brings no new intent.
    finish();
  }

  private void launchMainAppAndHandleResult() {
    mMainAppHelper = FbInjector.get(this).getInstance(MainAppHelper.class);
    handleMainAppLaunchResult(
        mMainAppHelper.launchMainAppIntentHandler(MainAppHelper.MainAppLaunchType.HOME_BUTTON));
    finish();
  }

  protected abstract void handleMainAppLaunchResult(MainAppHelper.MainAppLaunchResult result);
}

package com.facebook.dash.externalintent;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.base.activity.FbFragmentActivity;
import com.facebook.content.SecureContextHelper;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;

/**
 *  DummyThirdPartyLauncherActivity is a dummy activity to launch an external
 *  intent passed in its extras. It automatically finishes itself after starting
 *  the intent.
 */
public class DummyThirdPartyLauncherActivity extends FbFragmentActivity {

  private SecureContextHelper mSecureContextHelper;
  private Intent mTargetIntent;

  @Override
  public void onActivityCreate(Bundle savedInstanceState) {
    super.onActivityCreate(savedInstanceState);

    // The helper is injected at creation so that it is set before onResume uses it.
    FbInjector injector = getInjector();

    mSecureContextHelper = injector.getInstance(SecureContextHelper.class);
  }

  @Override
  public void onResume() {
    super.onResume();

    Intent intent = getIntent();
    // Extras that cannot be unparcelled throw a RuntimeException; it is logged and the activity
    // finishes instead of crashing.
    try {
      mTargetIntent = intent.getParcelableExtra("targetIntent");
    } catch (RuntimeException e) {
      BLog.e("ThirdPartyLauncherActivity_getParcelableExtra_exception", e.getMessage());
      finish();
    }
    // A missing "targetIntent" extra just closes the activity.
    if (mTargetIntent == null) {
      finish();
    } else {
      launchNewIntent(mTargetIntent);
    }
  }

  /**
   * launch the intent and dies immediately.
   */
  private void launchNewIntent(Intent intentToLaunch) {
    mSecureContextHelper.startExternalActivity(intentToLaunch, this);
    finish();
  }
}

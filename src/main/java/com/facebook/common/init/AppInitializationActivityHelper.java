/*
 * Before an activity's own onCreate runs, checks whether app initialization has finished; if not,
 * and the activity class lacks the exempting annotation, it opens the splash screen with the
 * original intent attached and finishes the current activity.
 */
package com.facebook.common.init;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.common.activitylistener.AbstractFbActivityListener;
import com.facebook.common.activitylistener.annotations.AppInitializationNotRequired;
import com.facebook.common.annotationcache.AnnotationCache;
import com.facebook.content.SecureContextHelper;

/**
 * Activity helper that redirects to the splash screen if init hasn't finished.
 */
public class AppInitializationActivityHelper extends AbstractFbActivityListener {

  /**
   * Extra key that carries the interrupted activity's original intent to the splash screen.
   */
  public static final String RETURN_INTENT_TAG = "return_intent";

  private final Class<? extends Activity> splashScreenActivityClass;
  private final AppInitLock appInitLock;
  private final SecureContextHelper secureContextHelper;

  public AppInitializationActivityHelper(
      AppInitLock appInitLock,
      SecureContextHelper secureContextHelper,
      Class<? extends Activity> splashScreenActivityClass) {
    this.appInitLock = appInitLock;
    this.splashScreenActivityClass = splashScreenActivityClass;
    this.secureContextHelper = secureContextHelper;
  }

  @Override
  public void onBeforeSuperOnCreate(Activity activity, Bundle savedInstanceState) {
    // Either initialization is done or the activity opted out with AppInitializationNotRequired,
    // so the activity starts normally.
    if (appInitLock.isInitialized() ||
        AnnotationCache.get().hasAnnotation(
            activity.getClass(),
            AppInitializationNotRequired.class)) {
      return;
    }

    Intent originalIntent = activity.getIntent();

    Intent intent = new Intent(
        activity,
        splashScreenActivityClass);

    intent.putExtra(RETURN_INTENT_TAG, originalIntent);

    secureContextHelper.startInternalActivity(intent, activity);
    // Closes the activity that launched before initialization finished.
    activity.finish();
  }
}

package com.facebook.common.activitylistener;

import android.app.Activity;
import android.os.Bundle;

/**
 * An FbActivityListener that does nothing, for listeners to override only what they need.
 */
public abstract class AbstractFbActivityListener implements FbActivityListener {
  @Override
  public void onBeforeSuperOnCreate(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivated(Activity activity) {
  }

  @Override
  public void onResume(Activity activity) {
  }

  @Override
  public void onPause(Activity activity) {
  }

  @Override
  public void onDestroy(Activity activity) {
  }

  @Override
  public void onUserInteraction(Activity activity) {
  }
}

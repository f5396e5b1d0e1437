package com.facebook.common.activitylistener;

import android.app.Activity;
import android.os.Bundle;

/**
 * Told of the lifecycle of each FbFragmentActivity: the listeners bound in the FbActivityListener
 * multibinding and those added to the activity.
 */
public interface FbActivityListener {
  /** Before the activity's super.onCreate runs. */
  void onBeforeSuperOnCreate(Activity activity, Bundle savedInstanceState);

  /** When the activity becomes the one the user sees, before onResume. */
  void onActivated(Activity activity);

  void onResume(Activity activity);

  void onPause(Activity activity);

  void onDestroy(Activity activity);

  void onUserInteraction(Activity activity);
}

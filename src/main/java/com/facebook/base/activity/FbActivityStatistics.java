package com.facebook.base.activity;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.common.activitylistener.AbstractFbActivityListener;

/**
 * Counts the FbFragmentActivities that are created and not yet destroyed. FbActivityModule adds it
 * to the FbActivityListener set.
 */
public class FbActivityStatistics extends AbstractFbActivityListener {
  private int mActivityCount;

  @Override
  public synchronized void onBeforeSuperOnCreate(Activity activity, Bundle savedInstanceState) {
    mActivityCount++;
  }

  @Override
  public synchronized void onDestroy(Activity activity) {
    mActivityCount--;
  }

  public synchronized int getActivityCount() {
    return mActivityCount;
  }
}

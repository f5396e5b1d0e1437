/*
 * init registers a receiver for USER_ENTERED_APP on the app's local broadcast manager. Each such
 * broadcast writes the clock's current time to shared preferences under
 * QE_LAST_FOREGROUND_TIME_MS. Nothing is recorded until init has run.
 */
package com.facebook.abtest.qe.service;

import android.content.Context;
import android.content.Intent;

import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.init.INeedInit;
import com.facebook.common.time.Clock;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;
import com.facebook.prefs.shared.FbSharedPreferences;

import javax.inject.Inject;

/**
 * Once initialized, notes each time the user enters the app from the background
 * (QE_LAST_FOREGROUND_TIME_MS), so that SyncQuickExperimentBackgroundTask can sync again after it.
 */
public class QuickExperimentRefresher implements INeedInit {
  private final FbBroadcastManager mLocalBroadcastManager;
  private final FbSharedPreferences mFbSharedPreferences;
  private final Clock mClock;

  @Inject
  public QuickExperimentRefresher(
      FbBroadcastManager localBroadcastManager,
      FbSharedPreferences fbSharedPreferences,
      Clock clock) {
    mLocalBroadcastManager = localBroadcastManager;
    mFbSharedPreferences = fbSharedPreferences;
    mClock = clock;
  }

  @Override
  public void init() {
    // The receiver is built and registered in one chain, so no broadcast is heard between building
    // and registering; an entry into the app before init goes unrecorded.
    mLocalBroadcastManager.obtainReceiverBuilder()
        .addActionReceiver(AppStateManager.USER_ENTERED_APP, new ActionReceiver() {
          @Override
          public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
            // Each entry into the app overwrites the previous value, so the key holds only the
            // time of the latest entry, as given by the clock's now().
            mFbSharedPreferences.edit()
                .putLong(QuickExperimentConfigPrefKeys.QE_LAST_FOREGROUND_TIME_MS, mClock.now())
                .commit();
          }
        })
        .build()
        .register();
  }
}

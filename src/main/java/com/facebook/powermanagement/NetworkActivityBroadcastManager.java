package com.facebook.powermanagement;

import android.content.Intent;

import com.facebook.base.broadcast.CrossFbAppBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.time.Clock;
import com.google.common.annotations.VisibleForTesting;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class broadcasts notifications about network activity
 */
@Singleton
public class NetworkActivityBroadcastManager {
  /**
   * Minimum amount of time before we will send another network activity broadcast
   */
  @VisibleForTesting
  static final long MIN_TIME_BETWEEN_SENDS = 60 * 1000;

  /**
   * "ACTION_NETWORK_ACTIVITY" is broadcast across Fb apps when network activity happens.
   */
  public static final String ACTION_NETWORK_ACTIVITY =
      NetworkActivityBroadcastManager.class.getCanonicalName() + ".ACTION_NETWORK_ACTIVITY";

  /**
   * Starts at 0, so the first call sends once the clock reads at least 60,000.
   */
  private long mLastBroadcastTime;
  private final FbBroadcastManager mCrossFbAppBroadcastManager;
  private final Clock mClock;

  @Inject
  public NetworkActivityBroadcastManager(
      @CrossFbAppBroadcast FbBroadcastManager crossFbAppBroadcastManager,
      Clock clock) {
    mCrossFbAppBroadcastManager = crossFbAppBroadcastManager;
    mClock = clock;
  }

  /**
   * Throttles to at most one broadcast per MIN_TIME_BETWEEN_SENDS. Calls inside the window are
   * dropped, not deferred. Example: last send at 100,000 means the next send can happen at 160,000
   * or later.
   */
  public synchronized void informNetworkActivity() {
    long now = mClock.now();

    if (mLastBroadcastTime + MIN_TIME_BETWEEN_SENDS <= now) {
      mLastBroadcastTime = now;

      Intent intent = new Intent(ACTION_NETWORK_ACTIVITY);
      mCrossFbAppBroadcastManager.sendBroadcast(intent);
    }
  }
}

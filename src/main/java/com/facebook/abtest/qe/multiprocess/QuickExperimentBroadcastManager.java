package com.facebook.abtest.qe.multiprocess;

import android.content.Intent;

import com.facebook.base.broadcast.CrossFbProcessBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;

import javax.inject.Inject;

/**
 * Tells every process of the app that the experiments in the database changed, so that each
 * reads them into its memory cache again (QuickExperimentMemoryCacheObserverManager).
 */
public class QuickExperimentBroadcastManager {
  public static final String ACTION_UPDATE_CACHE = "com.facebook.abtest.qe.ACTION_UPDATE_CACHE";

  private final FbBroadcastManager mCrossProcessBroadcastManager;

  @Inject
  public QuickExperimentBroadcastManager(
      @CrossFbProcessBroadcast FbBroadcastManager crossProcessBroadcastManager) {
    mCrossProcessBroadcastManager = crossProcessBroadcastManager;
  }

  public void updateCache() {
    mCrossProcessBroadcastManager.sendBroadcast(new Intent(ACTION_UPDATE_CACHE));
  }
}

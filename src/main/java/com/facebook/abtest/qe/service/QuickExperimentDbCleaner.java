package com.facebook.abtest.qe.service;

import com.facebook.abtest.qe.annotations.LoggedInUserIdHash;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.log.RecentUIDsUtil;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.auth.privacy.IHaveUserData;
import com.facebook.common.init.INeedInit;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The experiments in the database are the user's who synced last: they are deleted when the
 * user's data is cleared, and at start when someone else, or nobody, is logged in now.
 */
public class QuickExperimentDbCleaner implements INeedInit, IHaveUserData {
  private final QuickExperimentMemoryCache mQuickExperimentMemoryCache;
  private final WriteExperimentsHandler mWriteExperimentsHandler;
  private final QuickExperimentBroadcastManager mBroadcastManager;
  private final RecentUIDsUtil mRecentUIDsUtil;
  private final Provider<String> mLoggedInUserIdHashProvider;

  @Inject
  public QuickExperimentDbCleaner(
      QuickExperimentMemoryCache quickExperimentMemoryCache,
      WriteExperimentsHandler writeExperimentsHandler,
      QuickExperimentBroadcastManager broadcastManager,
      RecentUIDsUtil recentUIDsUtil,
      @LoggedInUserIdHash Provider<String> loggedInUserIdHashProvider) {
    mQuickExperimentMemoryCache = quickExperimentMemoryCache;
    mWriteExperimentsHandler = writeExperimentsHandler;
    mBroadcastManager = broadcastManager;
    mRecentUIDsUtil = recentUIDsUtil;
    mLoggedInUserIdHashProvider = loggedInUserIdHashProvider;
  }

  @Override
  public void init() {
    String latestUidHash = mRecentUIDsUtil.getLatestUIDHash();
    if (latestUidHash != null && !latestUidHash.equals(mLoggedInUserIdHashProvider.get())) {
      clearUserData();
    }
  }

  /**
   * Deletes the server's and the user's rows of every experiment the app registers.
   */
  @Override
  public void clearUserData() {
    for (String experimentName : mQuickExperimentMemoryCache.getExperiments()) {
      for (DataSource dataSource : DataSource.values()) {
        mWriteExperimentsHandler.deleteUserOrServerExperimentData(experimentName, dataSource);
      }
    }
    mBroadcastManager.updateCache();
  }
}

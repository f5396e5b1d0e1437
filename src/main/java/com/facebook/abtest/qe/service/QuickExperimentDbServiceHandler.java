/*
 * A service filter around SYNC_QE. It lets the rest of the chain run the operation first and acts
 * only on a successful result. For each experiment in the result, it pairs the user info with the
 * meta info stored under the same name and builds a QuickExperimentInfo from them. It then writes
 * that info as FROM_SERVER data, and after the loop it sends a single cache-update broadcast.
 */
package com.facebook.abtest.qe.service;

import android.os.Bundle;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResult;
import com.facebook.abtest.qe.protocol.sync.user.SyncQuickExperimentUserInfoResult;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.OperationParams;
import com.facebook.fbservice.service.OperationResult;

import javax.inject.Inject;

/**
 * Stands in front of QuickExperimentSyncServiceHandler: once a SYNC_QE succeeded, it stores each
 * experiment the user was assigned, with its meta info when the sync fetched it, as the server's
 * row in the database, in the current locale, and tells the processes to read them again.
 */
public class QuickExperimentDbServiceHandler implements BlueServiceHandler.Filter {
  private final WriteExperimentsHandler mWriteExperimentsHandler;
  private final QuickExperimentBroadcastManager mBroadcastManager;
  private final LocaleUtil mLocaleUtil;

  @Inject
  public QuickExperimentDbServiceHandler(
      WriteExperimentsHandler writeExperimentsHandler,
      QuickExperimentBroadcastManager broadcastManager,
      LocaleUtil localeUtil) {
    mWriteExperimentsHandler = writeExperimentsHandler;
    mBroadcastManager = broadcastManager;
    mLocaleUtil = localeUtil;
  }

  @Override
  public OperationResult handleOperation(OperationParams params, BlueServiceHandler next)
      throws Exception {
    // The next handler runs first, so only a finished result is written; an exception from it
    // propagates before anything is written.
    OperationResult result = next.handleOperation(params);
    // Other operation types, and failed syncs, get their result back unchanged, without touching
    // the database.
    if (OperationTypes.SYNC_QE.equals(params.getType()) && result.isSuccess()) {
      Bundle userInfos = result.getExtras().getParcelable("sync_user");
      Bundle metaInfos = result.getExtras().getParcelable("sync_meta");
      // The locale is read once, before the loop, so every row written for this sync carries the
      // same locale.
      String locale = mLocaleUtil.getCurrentLocale();
      // The user bundle's keys drive the loop, and the meta bundle is looked up by the same name;
      // an experiment absent from the meta bundle gets null meta info.
      for (String experimentName : userInfos.keySet()) {
        SyncQuickExperimentUserInfoResult userInfo = userInfos.getParcelable(experimentName);
        SyncQuickExperimentMetaInfoResult metaInfo = metaInfos.getParcelable(experimentName);
        mWriteExperimentsHandler.writeExperimentInfo(new QuickExperimentInfo.Builder()
            .setName(experimentName)
            .setHash(userInfo.getHash())
            .setGroup(userInfo.getGroup())
            .setIsInExperiment(userInfo.isInExperiment())
            .setLocale(locale)
            .setExposureTTLMs(userInfo.getExposureTTLMs())
            .setCustomData(userInfo.getCustomData())
            .setMetaInfo(metaInfo)
            .build(), DataSource.FROM_SERVER);
      }
      // Called once after all writes rather than per experiment, so the processes reload once per
      // sync, after every row is written.
      mBroadcastManager.updateCache();
    }
    return result;
  }
}

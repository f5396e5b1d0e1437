package com.facebook.abtest.qe.log;

import android.os.Bundle;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.protocol.sync.QuickExperimentLoggingParams;
import com.facebook.abtest.qe.service.OperationTypes;
import com.facebook.abtest.qe.service.QuickExperimentSyncServiceHandler;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.time.Clock;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Logs the user's exposures to experiments to the server (LOG_TO_QE): an exposure counts for the
 * experiment's exposure TTL, so within it the same experiment is not logged again by this process.
 */
public class QuickExperimentLogger {
  private final BlueServiceOperationFactory mBlueServiceOperationFactory;
  private final Provider<String> mLoggedInUserIdProvider;
  private final Clock mClock;
  private final Map<String, Long> mLastLogTimes = Maps.newHashMap();

  @Inject
  public QuickExperimentLogger(
      BlueServiceOperationFactory blueServiceOperationFactory,
      @LoggedInUserId Provider<String> loggedInUserIdProvider,
      Clock clock) {
    mBlueServiceOperationFactory = blueServiceOperationFactory;
    mLoggedInUserIdProvider = loggedInUserIdProvider;
    mClock = clock;
  }

  /**
   * Logs that the user was shown the info's group. Nothing is sent when nobody is logged in, when
   * the user is not in the experiment, or when the last log of it is younger than its TTL.
   */
  public void logExposure(QuickExperimentInfo info) {
    String uid = mLoggedInUserIdProvider.get();
    if (uid == null || !info.isInExperiment()) {
      return;
    }
    long now = mClock.now();
    synchronized (mLastLogTimes) {
      Long lastLogTime = mLastLogTimes.get(info.getName());
      if (lastLogTime != null && now - lastLogTime < info.getExposureTTLMs()) {
        return;
      }
      mLastLogTimes.put(info.getName(), now);
    }
    Bundle bundle = new Bundle();
    bundle.putParcelable(QuickExperimentSyncServiceHandler.EXPERIMENT_LOGGING_PARAMS_KEY,
        new QuickExperimentLoggingParams(uid, info.getName(), info.getGroup()));
    mBlueServiceOperationFactory.newInstance(OperationTypes.LOG_TO_QE, bundle).start();
  }
}

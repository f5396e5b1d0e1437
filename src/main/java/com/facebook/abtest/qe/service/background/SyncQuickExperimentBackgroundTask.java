/*
 * Decides when quick-experiment data should be synced again and starts that sync as a service
 * operation. wantsToBeRunNow compares the current clock and locale with the last fetch time, last
 * foreground time and last fetch locale read from shared preferences; this class only reads those
 * keys and never writes them. start issues a SYNC_QE operation and turns its OperationResult
 * future into a BackgroundResult future through a nested class that is both the callback and the
 * returned future.
 */
package com.facebook.abtest.qe.service.background;

import android.os.Bundle;

import com.facebook.abtest.qe.annotations.ShouldAppFetchOnForeground;
import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.abtest.qe.service.OperationTypes;
import com.facebook.abtest.qe.service.module.QuickExperimentQueue;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.backgroundtasks.AbstractBackgroundTask;
import com.facebook.backgroundtasks.BackgroundResult;
import com.facebook.common.time.Clock;
import com.facebook.debug.log.BLog;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class SyncQuickExperimentBackgroundTask extends AbstractBackgroundTask {
  private static Class<?> TAG = SyncQuickExperimentBackgroundTask.class;

  /**
   * 4 * 60 * 60 * 1000 = 14,400,000 ms; the product is computed in int, which fits, and is then
   * widened to long.
   */
  @VisibleForTesting
  static final long REFRESH_INTERVAL = 4 * 60 * 60 * 1000; // 4 hrs.

  private final Provider<String> mLoggedInUserIdProvider;
  private final FbSharedPreferences mFbSharedPreferences;
  private final BlueServiceOperationFactory mBlueServiceOperationFactory;
  private final LocaleUtil mLocaleUtil;
  private final Clock mClock;
  private final Provider<Boolean> mShouldAppFetchOnForegroundProvider;

  @Inject
  public SyncQuickExperimentBackgroundTask(
      @LoggedInUserId Provider<String> loggedInUserIdProvider,
      FbSharedPreferences fbSharedPreferences,
      BlueServiceOperationFactory blueServiceOperationFactory,
      LocaleUtil localeUtil,
      Clock clock,
      @ShouldAppFetchOnForeground Provider<Boolean> shouldAppFetchOnForegroundProvider) {
    super("SYNC_QUICK_EXPERIMENT");

    mLoggedInUserIdProvider = loggedInUserIdProvider;
    mFbSharedPreferences = fbSharedPreferences;
    mBlueServiceOperationFactory = blueServiceOperationFactory;
    mLocaleUtil = localeUtil;
    mClock = clock;
    mShouldAppFetchOnForegroundProvider = shouldAppFetchOnForegroundProvider;
  }

  @Override
  public Set<Class<? extends Annotation>> getServiceQueuesThatNeedToBeIdle() {
    // Only the quick-experiment queue is listed, which is the queue the service module registers
    // SYNC_QE on.
    return ImmutableSet.<Class<? extends Annotation>>of(QuickExperimentQueue.class);
  }

  @Override
  public boolean wantsToBeRunNow() {
    long currentTime = mClock.now();
    // A missing fetch time defaults to 0, so a never-fetched install has an elapsed time equal to
    // the whole clock value and passes the interval check below.
    long lastFetchTime = mFbSharedPreferences.getLong(
        QuickExperimentConfigPrefKeys.QE_LAST_FETCH_TIME_MS,
        0);

    long lastForegroundTime = mFbSharedPreferences.getLong(
        QuickExperimentConfigPrefKeys.QE_LAST_FOREGROUND_TIME_MS,
        0);

    String currentLocale = mLocaleUtil.getCurrentLocale();
    // Defaulting to the current locale means a missing stored locale can never trigger the
    // locale-change branch.
    String lastFetchLocale = mFbSharedPreferences.getString(
        QuickExperimentConfigPrefKeys.QE_LAST_FETCH_LOCALE,
        currentLocale);

    // Don't bother if the user isn't logged in.
    if (mLoggedInUserIdProvider.get() != null) {
      // Fetch again if the app came to the foreground since the last fetch.
      if (mShouldAppFetchOnForegroundProvider.get() &&
          lastFetchTime < lastForegroundTime) {
        return true;
      }

      // The check is strict: with last fetch at 1,000,000 and now at 15,400,000 the difference is
      // exactly 14,400,000 and nothing runs, while one more millisecond returns true.
      if (currentTime - lastFetchTime > REFRESH_INTERVAL) {
        return true;
      }

      if (!lastFetchLocale.equals(currentLocale)) {
        return true;
      }
    }

    // A logged-out user always lands here, whatever the timestamps or locale say.
    return false;
  }

  @Override
  public ListenableFuture<BackgroundResult> start() {
    BLog.i(TAG, "Starting fetch");

    // The empty Bundle passes no parameters, so the operation's handler decides everything about
    // the sync.
    ListenableFuture<OperationResult> future = mBlueServiceOperationFactory
        .newInstance(OperationTypes.SYNC_QE, new Bundle())
        .start();

    BackgroundResultFutureCallback res = new BackgroundResultFutureCallback();
    Futures.addCallback(future, res);
    // The caller gets the callback object itself, which completes only when the operation's future
    // reports success or failure.
    return res;
  }

  private static class BackgroundResultFutureCallback
      extends AbstractFuture<BackgroundResult>
      implements FutureCallback<OperationResult> {
    @Override
    public void onSuccess(OperationResult result) {
      BLog.d(TAG, "Finished sucessfully");
      set (
          new BackgroundResult(true)
      );
    }

    @Override
    public void onFailure(Throwable t) {
      // A failure still completes the future normally with false, so callers of start never see
      // the exception, only this log line.
      BLog.d(TAG, "Finished with failure: " + t.toString());
      set (
          new BackgroundResult(false)
      );
    }
  }
}

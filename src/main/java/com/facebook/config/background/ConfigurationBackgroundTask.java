/*
 * Background task that decides when configuration should be refreshed and starts the
 * FETCH_CONFIGURATION service operation. wantsToBeRunNow asks to run only for a logged-in user,
 * once DELAY_AFTER_FAILURE_MS has passed since the last attempt and the refresh interval has
 * passed since the last success. start records the attempt time, launches the operation, and
 * records the success time when the operation succeeds. Both timestamps live in
 * FbSharedPreferences, so the schedule persists across process restarts.
 */
package com.facebook.config.background;

import android.os.Bundle;

import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.backgroundtasks.AbstractBackgroundTask;
import com.facebook.backgroundtasks.BackgroundResult;
import com.facebook.backgroundtasks.SimpleBackgroundResultFutureCallback;
import com.facebook.common.time.Clock;
import com.facebook.debug.log.BLog;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.ops.OperationResultFutureCallback;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.ServiceException;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Schedules the fetching of configuration on a regular basis.
 */
public class ConfigurationBackgroundTask extends AbstractBackgroundTask {

  /**
   * This is 15 * 60 * 1000 = 900000 ms, and it applies between attempts whether or not the last
   * one failed.
   */
  static final long DELAY_AFTER_FAILURE_MS = 15 * 60 * 1000;

  private static Class<?> TAG = ConfigurationBackgroundTask.class;

  private final LoggedInUserAuthDataStore mAuthDataStore;
  private final FbSharedPreferences mFbSharedPreferences;
  private final BlueServiceOperationFactory mBlueServiceOperationFactory;
  /**
   * The interval is read through the provider on each check, so a change to the bound value
   * applies without rebuilding the task.
   */
  private final Provider<Long> mRefreshIntervalProvider;
  private final Clock mClock;

  @Inject
  public ConfigurationBackgroundTask(
      LoggedInUserAuthDataStore authDataStore,
      FbSharedPreferences fbSharedPreferences,
      BlueServiceOperationFactory blueServiceOperationFactory,
      @ConfigRefreshInterval Provider<Long> refreshIntervalProvider,
      Clock clock) {
    super("CONFIGURATION");
    mAuthDataStore = authDataStore;
    mFbSharedPreferences = fbSharedPreferences;
    mBlueServiceOperationFactory = blueServiceOperationFactory;
    mRefreshIntervalProvider = refreshIntervalProvider;
    mClock = clock;
  }

  @Override
  public boolean wantsToBeRunNow() {
    if (!mAuthDataStore.isLoggedIn()) {
      return false;
    }

    final long now = mClock.now();

    // A missing key defaults to 0, so on the first run the difference from now far exceeds the
    // delay and this check passes.
    final long lastFetchAttemptTime = mFbSharedPreferences.getLong(
        ConfigPrefKeys.CONFIGURATION_LAST_FETCH_ATTEMPT_TIME, 0L);
    // Keep track of the last time we attempted a fetch (potentially failing).
    // If we made an attempt in the last X minutes, don't try again
    if (now - lastFetchAttemptTime < DELAY_AFTER_FAILURE_MS) {
      return false;
    }

    // Example: with a 3600000 ms interval and a last success at 1000000, a check at 4600000 runs
    // because the difference equals the interval. A check at 4599999 does not run.
    final long lastFetchSuccessTime = mFbSharedPreferences.getLong(
        ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, 0L);
    // Once the refresh interval has passed, refresh the config
    boolean enoughTimeHasPassed = now - lastFetchSuccessTime >= mRefreshIntervalProvider.get();
    return enoughTimeHasPassed;
  }

  @Override
  public ListenableFuture<BackgroundResult> start() {
    BLog.i(TAG, "Starting fetch");

    // The attempt time is saved before launching, so a failed or still-running fetch blocks
    // retries for the whole delay window.
    mFbSharedPreferences.edit()
        .putLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_ATTEMPT_TIME, mClock.now())
        .commit();

    ListenableFuture<OperationResult> result =
        mBlueServiceOperationFactory.newInstance(
            ConfigBackgroundOperationTypes.FETCH_CONFIGURATION, new Bundle()).start();

    Futures.addCallback(result, new OperationResultFutureCallback() {
      @Override
      protected void onSuccessfulResult(OperationResult result) {
        // Only a success advances this timestamp. A ServiceException is ignored, so after a
        // failure the task waits only for the attempt delay before it becomes eligible again.
        mFbSharedPreferences.edit()
            .putLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, mClock.now())
            .commit();
      }

      @Override
      protected void onServiceException(ServiceException ex) { }
    });

    // The returned future is this callback, completed from the same operation result independently
    // of the preference update above.
    SimpleBackgroundResultFutureCallback ret = new SimpleBackgroundResultFutureCallback(TAG);
    Futures.addCallback(result, ret);
    return ret;
  }

}

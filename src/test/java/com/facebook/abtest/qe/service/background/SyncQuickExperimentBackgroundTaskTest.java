/*
 * Checks when SyncQuickExperimentBackgroundTask wants to run, using the instance registered in the
 * app's set of background tasks. The tests drive the task through the last-fetch time and locale
 * preferences it reads, a logged-in user, and the broadcast sent when the user enters the app.
 */
package com.facebook.abtest.qe.service.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.abtest.qe.QuickExperimentTestApp;
import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.backgroundtasks.BackgroundTask;
import com.facebook.base.broadcast.ActivityBroadcaster;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.time.Clock;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.Name;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SyncQuickExperimentBackgroundTaskTest {
  private static final long MINUTE = 60 * 1000;
  /**
   * Four hours is 4 * 60 * 60,000 = 14,400,000 ms, the interval after which a fetch is due.
   */
  private static final long HOURS_4 = 4 * 60 * MINUTE;

  private FbInjector mInjector;
  private FbSharedPreferences mPrefs;
  private SyncQuickExperimentBackgroundTask mTask;

  @Before
  public void setUp() {
    mInjector = QuickExperimentTestApp.register();
    mPrefs = mInjector.getInstance(FbSharedPreferences.class);
    // The task is taken from the injector's BackgroundTask set, so the instance under test is the
    // one the app schedules; if the set held none, mTask would stay null.
    for (BackgroundTask task : mInjector.getSet(BackgroundTask.class)) {
      if (task instanceof SyncQuickExperimentBackgroundTask) {
        mTask = (SyncQuickExperimentBackgroundTask) task;
      }
    }
  }

  private void logIn() {
    mInjector.getInstance(LoggedInUserSessionManager.class).saveLoggedInUser(new UserBuilder()
        .setType(User.Type.FACEBOOK)
        .setId("42")
        .setName(new Name("Ann", "Lee", null))
        .build());
  }

  private void fetched(long ago, String locale) {
    // Records a fetch made ago ms before now, with the given locale.
    mPrefs.edit()
        .putLong(QuickExperimentConfigPrefKeys.QE_LAST_FETCH_TIME_MS,
            System.currentTimeMillis() - ago)
        .putString(QuickExperimentConfigPrefKeys.QE_LAST_FETCH_LOCALE, locale)
        .commit();
  }

  @Test
  public void theTaskWantsToSyncAfterFourHoursOrALocaleChangeAndOnlyWhenLoggedIn() {
    String locale = Locale.getDefault().toString();
    // With no logged-in user, the task does not want to run, even though no fetch has been
    // recorded.
    assertFalse(mTask.wantsToBeRunNow());

    logIn();
    // A logged-in user with no fetch recorded makes the task want to run.
    assertTrue(mTask.wantsToBeRunNow());
    // One minute short of four hours is too soon; one minute past is due. So the limit lies
    // between 3h59m and 4h01m.
    fetched(HOURS_4 - MINUTE, locale);
    assertFalse(mTask.wantsToBeRunNow());
    fetched(HOURS_4 + MINUTE, locale);
    assertTrue(mTask.wantsToBeRunNow());
    // A recent fetch under a locale string other than the current default's also makes the task
    // want to run.
    fetched(MINUTE, "xx_YY");
    assertTrue(mTask.wantsToBeRunNow());
  }

  @Test
  public void comingToTheForegroundIsNotedAndSyncsWhereTheAppAsksForIt() {
    logIn();
    fetched(MINUTE, Locale.getDefault().toString());

    // The broadcast runs only after the main looper is idled; the test then expects the foreground
    // time to be stored within the last minute.
    mInjector.getInstance(ActivityBroadcaster.class)
        .broadcastLocalAction(AppStateManager.USER_ENTERED_APP);
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(mPrefs.getLong(QuickExperimentConfigPrefKeys.QE_LAST_FOREGROUND_TIME_MS, 0)
        > System.currentTimeMillis() - MINUTE);
    // This app leaves ShouldAppFetchOnForeground at its default, false.
    assertFalse(mTask.wantsToBeRunNow());
    // A new task with the same preferences, but whose last argument supplies true, wants to run.
    // So after entering the app, that supplier alone decides here.
    assertTrue(new SyncQuickExperimentBackgroundTask(
        mInjector.getProvider(String.class, LoggedInUserId.class),
        mPrefs,
        mInjector.getInstance(BlueServiceOperationFactory.class),
        mInjector.getInstance(LocaleUtil.class),
        mInjector.getInstance(Clock.class),
        () -> true).wantsToBeRunNow());
  }
}

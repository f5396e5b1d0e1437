package com.facebook.analytics.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.periodicreporters.AnalyticsAlarmReceiver;
import com.facebook.analytics.periodicreporters.BatteryStatusPeriodicReporter;
import com.facebook.analytics.periodicreporters.ClientPeriodicReporters;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.analytics.prefs.AnalyticsPrefKeys;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.init.INeedInit;
import com.facebook.common.time.Clock;
import com.facebook.device_id.DeviceIdChangedCallback;
import com.facebook.prefs.shared.FbSharedPreferences;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Starts analytics once the app has started: each periodic reporter whose events are due reports
 * them, as core events where it says so, and the analytics alarm is set to go off at the device
 * status interval while the periodic device status is enabled. Each time it goes off,
 * {@link AnalyticsAlarmReceiver} reports the device status and asks the reporters again, so each
 * reports at its own interval. Done again when the device id changes.
 */
@Singleton
public class AnalyticsInitializer implements INeedInit, DeviceIdChangedCallback {
  private final Set<IAnalyticsPeriodicEventReporter> mPeriodicReporters;
  private final AnalyticsLogger mAnalyticsLogger;
  private final Clock mClock;
  private final Provider<String> mLoggedInUserIdProvider;
  private final Context mContext;
  private final FbSharedPreferences mFbSharedPreferences;
  private final Provider<Boolean> mIsPeriodicDeviceStatusEnabledProvider;

  @Inject
  public AnalyticsInitializer(
      @ClientPeriodicReporters Set<IAnalyticsPeriodicEventReporter> periodicReporters,
      AnalyticsLogger analyticsLogger,
      Clock clock,
      @LoggedInUserId Provider<String> loggedInUserIdProvider,
      Context context,
      FbSharedPreferences fbSharedPreferences,
      @IsPeriodicDeviceStatusEnabled Provider<Boolean> isPeriodicDeviceStatusEnabledProvider) {
    mPeriodicReporters = periodicReporters;
    mAnalyticsLogger = analyticsLogger;
    mClock = clock;
    mLoggedInUserIdProvider = loggedInUserIdProvider;
    mContext = context;
    mFbSharedPreferences = fbSharedPreferences;
    mIsPeriodicDeviceStatusEnabledProvider = isPeriodicDeviceStatusEnabledProvider;
  }

  @Override
  public void init() {
    reportDueEvents();
    AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    PendingIntent alarm = PendingIntent.getBroadcast(
        mContext,
        0,
        new Intent(mContext, AnalyticsAlarmReceiver.class)
            .setAction(AnalyticsAlarmReceiver.ANALYTICS_ALARM_ACTION),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    if (!mIsPeriodicDeviceStatusEnabledProvider.get()) {
      alarmManager.cancel(alarm);
      return;
    }
    long interval = mFbSharedPreferences.getLong(
        AnalyticsPrefKeys.ANALYTICS_DEVICE_STAT_INTERVAL_PREF,
        BatteryStatusPeriodicReporter.MAX_TIME_BETWEEN_BATTERY_STATUS_REPORTS);
    alarmManager.setInexactRepeating(
        AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, alarm);
  }

  /**
   * Each reporter whose events are due at the clock's time reports them, for the logged-in user.
   */
  public synchronized void reportDueEvents() {
    long now = mClock.now();
    for (IAnalyticsPeriodicEventReporter reporter : mPeriodicReporters) {
      if (reporter.shouldInsertPeriodicEvent(now)) {
        for (HoneyAnalyticsEvent event
            : reporter.generatePeriodicEvents(now, mLoggedInUserIdProvider.get())) {
          if (reporter.shouldLogAsCoreEvents()) {
            mAnalyticsLogger.reportCoreEvent(event);
          } else {
            mAnalyticsLogger.reportEvent(event);
          }
        }
      }
    }
  }

  @Override
  public void onDeviceIdChanged() {
    init();
  }
}

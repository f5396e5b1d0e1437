/*
 * Builds "battery_status" device events on an interval, and lends the same fields to other events
 * through addBatteryStatusToEvent. The due check passes only after app initialization, and only
 * once more than the interval has passed since the last in-memory report time. The interval comes
 * from shared preferences, 20 minutes by default, and is cached after the first read. Because the
 * last report time is never persisted, a new process reports on its first due check. Detailed
 * battery, connection and charge fields are added only when the optional-analytics provider yields
 * YES.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.AnalyticsConfig;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.periodicreporters.annotations.IsOptionalAnalyticsEnabled;
import com.facebook.analytics.prefs.AnalyticsPrefKeys;
import com.facebook.analytics.util.AnalyticsDeviceUtils;
import com.facebook.common.hardware.BatteryStateManager;
import com.facebook.common.hardware.BatteryUsageInfo;
import com.facebook.common.hardware.BatteryUsageManager;
import com.facebook.common.init.AppInitLock;
import com.facebook.common.util.TriState;
import com.facebook.prefs.shared.FbSharedPreferences;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Periodically reports the battery status of the device, and can add the battery status to
 * other events.
 */
@Singleton
public class BatteryStatusPeriodicReporter implements IAnalyticsPeriodicEventReporter {
  private static final Class<?> TAG = BatteryStatusPeriodicReporter.class;
  public static final long MAX_TIME_BETWEEN_BATTERY_STATUS_REPORTS = 20 * 60 * 1000; // (20 minutes)

  /**
   * Kept in memory only; starting at 0 makes the first check after initialization due.
   */
  private long mLastBatteryStatusReport = 0;
  /**
   * Cached interval in ms, where 0 marks unread; a stored preference of 0 is re-read on each
   * check.
   */
  private long mBatteryStatusInterval = 0;


  private final AppInitLock mAppInitLock;
  private final FbSharedPreferences mFbSharedPreferences;
  private final BatteryUsageManager mBatteryUsageManager;
  private final AnalyticsDeviceUtils mAnalyticsDeviceUtils;
  private final BatteryStateManager mBatteryStateManager;
  /**
   * Queried on every addBatteryStatusToEvent call, so a changed flag takes effect without
   * rebuilding the singleton.
   */
  private final Provider<TriState> mOptionalAnalyticsEnabledProvider;

  @Inject
  public BatteryStatusPeriodicReporter(
      AppInitLock appInitLock,
      AnalyticsConfig analyticsConfig,
      FbSharedPreferences fbSharedPreferences,
      BatteryUsageManager batteryUsageManager,
      AnalyticsDeviceUtils analyticsDeviceUtils,
      BatteryStateManager batteryStateManager,
      @IsOptionalAnalyticsEnabled Provider<TriState> optionalAnalyticsEnabledProvider) {
    mAppInitLock = appInitLock;
    mFbSharedPreferences = fbSharedPreferences;
    mBatteryUsageManager = batteryUsageManager;
    mAnalyticsDeviceUtils = analyticsDeviceUtils;
    mBatteryStateManager = batteryStateManager;
    mOptionalAnalyticsEnabledProvider = optionalAnalyticsEnabledProvider;
  }

  /**
   * Optional logging is only done when it is explicitly enabled (YES).
   */
  private boolean isUserSelectedForOptionalLogging() {
    // Any value other than YES leaves the extra fields out.
    return mOptionalAnalyticsEnabledProvider.get() == TriState.YES;
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    // The init check short-circuits, so preferences are not read before initialization. With the
    // default 1,200,000 ms interval and last=0, time=1,200,001 is due and 1,200,000 is not.
    return mAppInitLock.isInitialized() &&
        (time - mLastBatteryStatusReport) > getBatteryStatusInterval();
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }

  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time,String userId) {
    // Set before the event is built, so the next due check counts from this time.
    mLastBatteryStatusReport = time;

    return Collections.singletonList(this.genBatteryStatusEvent(time));
  }

  /**
   * Reuses addBatteryStatusToEvent so periodic and enriched events carry the same fields; only
   * this path sets the "device" module.
   */
  HoneyAnalyticsEvent genBatteryStatusEvent(long time) {
    HoneyClientEvent batteryStatusEvent =
        new HoneyClientEvent("battery_status");
    addBatteryStatusToEvent(batteryStatusEvent, time);
    batteryStatusEvent.setModule("device");
    return batteryStatusEvent;
  }

  /**
   * Sets the event time and, if optional logging is enabled, adds battery usage, connection
   * and charge state info to the event.
   */
  public HoneyClientEvent addBatteryStatusToEvent(HoneyClientEvent event, long time) {
    event.setTime(time);
    if (isUserSelectedForOptionalLogging()) {
      BatteryUsageInfo batteryUsageInfo = mBatteryUsageManager.getBatteryUsageInfo();
      // With no usage info, detailed_battery is omitted, while the connection and charge fields
      // are still added.
      if (batteryUsageInfo != null) {
        event.addParameter(
            "detailed_battery",
            batteryUsageInfo.asJsonNode());
      }

      mAnalyticsDeviceUtils.addCurrentConnectionInfo(event);

      event.addParameter(
          "charge_state",
          mBatteryStateManager.getChargeState().toString().toLowerCase(Locale.US));
    }
    return event;
  }

  /**
   * @return battery status interval from persistent store and falling back to the default
   * interval.
   */
  private long getBatteryStatusInterval() {
    if (mBatteryStatusInterval == 0) {
      // The preference overrides the 20-minute default, and is read once unless it holds 0.
      mBatteryStatusInterval = mFbSharedPreferences.getLong(
          AnalyticsPrefKeys.ANALYTICS_DEVICE_STAT_INTERVAL_PREF,
          MAX_TIME_BETWEEN_BATTERY_STATUS_REPORTS);
    }
    return mBatteryStatusInterval;
  }

}

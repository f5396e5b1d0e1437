/*
 * The due check reads the gatekeeper provider and the interval preference on each call.
 * genDeviceStatusEvent records the report time and fills the event, and generatePeriodicEvents
 * only adds the user id to what it returns.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.module.IsPeriodicDeviceStatusEnabled;
import com.facebook.analytics.prefs.AnalyticsPrefKeys;
import com.facebook.analytics.util.AnalyticsDeviceUtils;
import com.facebook.prefs.shared.FbSharedPreferences;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Reports the device's status as a core event: the analytic, cache and web request counters
 * (with those other processes left), the connection and the battery. Due once the interval of the
 * preference {@link AnalyticsPrefKeys#ANALYTICS_DEVICE_STAT_INTERVAL_PREF} has passed, while the
 * gatekeeper lets it.
 */
@Singleton
public class DeviceStatusPeriodicReporter implements IAnalyticsPeriodicEventReporter {
  /**
   * The default interval is the battery reporter's own maximum gap, used when the preference holds
   * no value.
   */
  static final long DEFAULT_DEVICE_STATUS_INTERVAL =
      BatteryStatusPeriodicReporter.MAX_TIME_BETWEEN_BATTERY_STATUS_REPORTS;

  private final AnalyticsDeviceUtils mAnalyticsDeviceUtils;
  private final BatteryStatusPeriodicReporter mBatteryStatusPeriodicReporter;
  private final FbSharedPreferences mFbSharedPreferences;
  private final Provider<Boolean> mIsPeriodicDeviceStatusEnabledProvider;
  /**
   * Starts at 0 and is moved only by genDeviceStatusEvent, so any caller of that method, periodic
   * or not, pushes back the next periodic report.
   */
  private long mLastDeviceStatusReport = 0;

  @Inject
  public DeviceStatusPeriodicReporter(
      AnalyticsDeviceUtils analyticsDeviceUtils,
      BatteryStatusPeriodicReporter batteryStatusPeriodicReporter,
      FbSharedPreferences fbSharedPreferences,
      @IsPeriodicDeviceStatusEnabled Provider<Boolean> isPeriodicDeviceStatusEnabledProvider) {
    mAnalyticsDeviceUtils = analyticsDeviceUtils;
    mBatteryStatusPeriodicReporter = batteryStatusPeriodicReporter;
    mFbSharedPreferences = fbSharedPreferences;
    mIsPeriodicDeviceStatusEnabledProvider = isPeriodicDeviceStatusEnabledProvider;
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    return mIsPeriodicDeviceStatusEnabledProvider.get()
        && time - mLastDeviceStatusReport > mFbSharedPreferences.getLong(
            AnalyticsPrefKeys.ANALYTICS_DEVICE_STAT_INTERVAL_PREF, DEFAULT_DEVICE_STATUS_INTERVAL);
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return true;
  }

  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    HoneyClientEvent event = genDeviceStatusEvent(time);
    event.setUserId(userId);
    return Collections.singletonList(event);
  }

  /**
   * Synchronized, so two calls never run at once on this reporter; the battery reporter gets the
   * same time that is stored as the last report.
   */
  public synchronized HoneyClientEvent genDeviceStatusEvent(long time) {
    mLastDeviceStatusReport = time;
    HoneyClientEvent event = new HoneyClientEvent("device_status").setModule("device");
    mAnalyticsDeviceUtils.addAnalyticCountersData(null, event);
    mAnalyticsDeviceUtils.addCacheCountersData(event);
    mAnalyticsDeviceUtils.addWebRequestCountersData(event);
    mAnalyticsDeviceUtils.addCountersFromPreferences(event);
    mBatteryStatusPeriodicReporter.addBatteryStatusToEvent(event, time);
    return event;
  }
}

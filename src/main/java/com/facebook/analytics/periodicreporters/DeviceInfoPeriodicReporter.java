/*
 * Keeps its last report time: shouldInsertPeriodicEvent compares a time with it, and
 * generatePeriodicEvents moves it to that time and returns one event that each additional info
 * adds to.
 */
package com.facebook.analytics.periodicreporters;

import android.os.Build;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports the device (maker, model, OS, locale) and what the parts of the app add about it, once a
 * day.
 */
@Singleton
public class DeviceInfoPeriodicReporter implements IAnalyticsPeriodicEventReporter {
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
   */
  static final long MAX_TIME_BETWEEN_DEVICE_INFO_REPORTS = 24 * 60 * 60 * 1000;

  private final Set<DeviceInfoPeriodicReporterAdditionalInfo> mAdditionalInfos;
  /**
   * Starts at 0, so the first check with any time above 86,400,000 is due.
   */
  private long mLastDeviceInfoReport = 0;

  @Inject
  public DeviceInfoPeriodicReporter(Set<DeviceInfoPeriodicReporterAdditionalInfo> additionalInfos) {
    mAdditionalInfos = additionalInfos;
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    // Strictly greater: after a report at T, the time T + 86,400,000 is not yet due, but T +
    // 86,400,001 is.
    return time - mLastDeviceInfoReport > MAX_TIME_BETWEEN_DEVICE_INFO_REPORTS;
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }

  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    // The mark moves only here, not in the check, so the reporter stays due until its events are
    // generated.
    mLastDeviceInfoReport = time;
    HoneyClientEvent event = new HoneyClientEvent("device_info")
        .setModule("device")
        .setTime(time)
        .addParameter("manufacturer", Build.MANUFACTURER)
        .addParameter("model", Build.MODEL)
        .addParameter("os_version", Build.VERSION.RELEASE)
        .addParameter("sdk_int", Build.VERSION.SDK_INT)
        .addParameter("locale", Locale.getDefault().toString());
    event.setUserId(userId);
    for (DeviceInfoPeriodicReporterAdditionalInfo additionalInfo : mAdditionalInfos) {
      additionalInfo.addAdditionalInfo(event);
    }
    return Collections.singletonList(event);
  }
}

package com.facebook.analytics.module;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.periodicreporters.ClientPeriodicReporters;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.init.INeedInit;
import com.facebook.common.time.Clock;
import com.facebook.device_id.DeviceIdChangedCallback;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Starts analytics once the app has started: each periodic reporter whose events are due reports
 * them, as core events where it says so. Done again when the device id changes.
 */
@Singleton
public class AnalyticsInitializer implements INeedInit, DeviceIdChangedCallback {
  private final Set<IAnalyticsPeriodicEventReporter> mPeriodicReporters;
  private final AnalyticsLogger mAnalyticsLogger;
  private final Clock mClock;
  private final Provider<String> mLoggedInUserIdProvider;

  @Inject
  public AnalyticsInitializer(
      @ClientPeriodicReporters Set<IAnalyticsPeriodicEventReporter> periodicReporters,
      AnalyticsLogger analyticsLogger,
      Clock clock,
      @LoggedInUserId Provider<String> loggedInUserIdProvider) {
    mPeriodicReporters = periodicReporters;
    mAnalyticsLogger = analyticsLogger;
    mClock = clock;
    mLoggedInUserIdProvider = loggedInUserIdProvider;
  }

  @Override
  public void init() {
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

package com.facebook.analytics;

import android.app.Activity;

import com.facebook.analytics.client.AnalyticsEventSender;
import com.facebook.analytics.throttling.AnalyticsHighEventsRateReporter;
import com.facebook.common.activitylistener.AbstractFbActivityListener;
import com.facebook.common.init.INeedInit;
import com.facebook.common.process.ProcessUtil;
import com.facebook.common.time.Clock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's analytics logger: an event that the analytics level admits (core events at CORE and
 * above, the others only at CORE_AND_SAMPLED) gets the time of its report, unless it has one, and
 * the process it comes from, and goes to the event sender. Core events are uploaded at once, the
 * others together later: when an activity pauses, or in batches. Uploads begin at init, after the
 * app's start.
 */
@Singleton
public class DefaultAnalyticsLogger implements AnalyticsLogger, INeedInit {
  private final AnalyticsConfig mAnalyticsConfig;
  private final AnalyticsEventSender mAnalyticsEventSender;
  private final AnalyticsHighEventsRateReporter mHighEventsRateReporter;
  private final ProcessUtil mProcessUtil;
  private final Clock mClock;
  private final MyActivityListener mActivityListener = new MyActivityListener();

  @Inject
  public DefaultAnalyticsLogger(
      AnalyticsConfig analyticsConfig,
      AnalyticsEventSender analyticsEventSender,
      AnalyticsHighEventsRateReporter highEventsRateReporter,
      ProcessUtil processUtil,
      Clock clock) {
    mAnalyticsConfig = analyticsConfig;
    mAnalyticsEventSender = analyticsEventSender;
    mHighEventsRateReporter = highEventsRateReporter;
    mProcessUtil = processUtil;
    mClock = clock;
  }

  @Override
  public void init() {
    mAnalyticsEventSender.start();
  }

  @Override
  public void reportEvent(HoneyAnalyticsEvent event) {
    report(event, false);
  }

  @Override
  public void reportCoreEvent(HoneyAnalyticsEvent event) {
    report(event, true);
  }

  private void report(HoneyAnalyticsEvent event, boolean isCoreEvent) {
    AnalyticsConfig.Level level = mAnalyticsConfig.getAnalyticsLevel();
    if (level != AnalyticsConfig.Level.CORE_AND_SAMPLED
        && !(isCoreEvent && level == AnalyticsConfig.Level.CORE)) {
      return;
    }
    if (event.getTime() == HoneyAnalyticsEvent.UNSET_TIME) {
      event.setTime(mClock.now());
    }
    if (event.getProcessName() == null) {
      event.setProcessName(mProcessUtil.getNameOfCurrentProcess().getShortNameForDiagnostics());
    }
    mAnalyticsEventSender.send(event, isCoreEvent);
    HoneyClientEvent highRateEvent = mHighEventsRateReporter.onEventReported();
    if (highRateEvent != null) {
      report(highRateEvent, true);
    }
  }

  public MyActivityListener getActivityListener() {
    return mActivityListener;
  }

  /**
   * Sends the waiting events when an activity pauses, as the user may be leaving the app.
   */
  public class MyActivityListener extends AbstractFbActivityListener {
    @Override
    public void onPause(Activity activity) {
      mAnalyticsEventSender.flush();
    }
  }
}

/*
 * Checks that DashInteractionLogger sends a Dash core action to the AnalyticsLogger as a core
 * event at most once an hour and as a plain event otherwise. The stub logger records "core" or
 * "event" for each call, so mReported holds the kind and order of every report. The clock is the
 * field mNow, read through a lambda, so the test moves time forward by adding minutes. A second
 * logger, built afresh to stand for a restart, still withholds the core report, so the time of the
 * last core report outlives the logger object.
 */
package com.facebook.dash.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.InteractionLogger;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.util.TriState;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashInteractionLoggerTest {
  /**
   * One minute in milliseconds, the unit the clock lambda returns.
   */
  private static final long MINUTE = 60 * 1000;
  private final List<String> mReported = new ArrayList<String>();
  /**
   * The fake clock starts at 1000 minutes.
   */
  private long mNow = 1000 * MINUTE;

  /** A Dash core action, as a subclass marks it. */
  private static class Tap extends DashClientEvent {
    Tap() {
      super("tap");
    }

    /**
     * Returning true here makes the logger treat each Tap as a core action.
     */
    @Override
    protected boolean isDashCoreAction() {
      return true;
    }
  }

  /** The app's logger, with the core-action gate on, reporting to a list. */
  private DashInteractionLogger logger() throws InterruptedException {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    FbSharedPreferences prefs = injector.getInstance(FbSharedPreferences.class);
    // Idles the main looper until the preferences finish loading, because the logger is given them
    // and the test needs them ready; there is no time limit on this loop.
    while (!prefs.isInitialized()) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    AnalyticsLogger analyticsLogger = new AnalyticsLogger() {
      @Override
      public void reportEvent(HoneyAnalyticsEvent event) {
        mReported.add("event");
      }

      @Override
      public void reportCoreEvent(HoneyAnalyticsEvent event) {
        mReported.add("core");
      }
    };
    // The last two arguments are the clock, which reads mNow on every call, and a gate fixed at
    // TriState.YES that turns the core-action rule on.
    return new DashInteractionLogger(
        new InteractionLogger(analyticsLogger, injector.getInstance(AnalyticCounters.class)),
        injector.getInstance(ScreenPowerState.class),
        prefs,
        () -> mNow,
        () -> TriState.YES);
  }

  @Test
  public void atMostOneCoreActionAnHourIsReportedAsACoreEventAcrossARestart() throws Exception {
    DashInteractionLogger logger = logger();
    // At 1000 min the first tap is reported as core. At 1059, 59 minutes later, the next tap is
    // only an event. At 1060 a full hour has passed, so that tap is core again, and the scroll
    // right after it is an event. At 1090 a new logger sees a tap 30 minutes after the last core
    // report and logs it as an event.
    logger.reportEvent(new Tap());
    mNow += 59 * MINUTE;
    logger.reportEvent(new Tap());
    mNow += MINUTE;
    logger.reportEvent(new Tap());
    logger.reportEvent(new DashClientEvent("scroll"));
    mNow += 30 * MINUTE;
    logger().reportEvent(new Tap());
    assertEquals(List.of("core", "event", "core", "event", "event"), mReported);
  }
}

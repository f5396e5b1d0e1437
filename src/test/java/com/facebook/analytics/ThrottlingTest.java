/*
 * Checks the time-window throttling policy and the high-event-rate reporter against a hand-moved
 * clock in mNow: a key passes once per window, and a burst of events is reported once per window.
 */
package com.facebook.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.analytics.throttling.AnalyticsHighEventsRateReporter;
import com.facebook.analytics.throttling.TimeWindowThrottlingPolicy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ThrottlingTest {
  private long mNow = 0;

  /**
   * Feeds count events to the reporter and collects events_in_window from each event it returns,
   * skipping nulls, so the list has one entry per report.
   */
  private List<String> reportEvents(AnalyticsHighEventsRateReporter reporter, int count) {
    List<String> told = new ArrayList<String>();
    for (int i = 0; i < count; i++) {
      HoneyClientEvent event = reporter.onEventReported();
      if (event != null) {
        told.add(event.toJson().get("extra").get("events_in_window").asText());
      }
    }
    return told;
  }

  @Test
  public void oneOfAKeyPassesAWindowAndAHighEventRateIsToldOnceAWindow() {
    TimeWindowThrottlingPolicy policy = new TimeWindowThrottlingPolicy(() -> mNow);
    assertTrue(policy.isAllowed("a", 100));
    assertFalse(policy.isAllowed("a", 100));
    assertTrue(policy.isAllowed("b", 100));
    mNow = 100;
    // With a window of 100 and a first pass at 0, "a" passes again once the clock reaches 100.
    assertTrue(policy.isAllowed("a", 100));

    AnalyticsHighEventsRateReporter reporter =
        new AnalyticsHighEventsRateReporter(() -> mNow, policy);
    // Expects a single report for 250 events in one window, carrying an events_in_window of 101.
    assertEquals(List.of("101"), reportEvents(reporter, 250));
    mNow += 60 * 1000;
    // A minute later, 101 events are enough to bring a second report.
    assertEquals(List.of("101"), reportEvents(reporter, 101));
  }
}

/*
 * Checks that AnalyticCounters adds its counts to one event and then resets them. It also checks
 * that counts kept by a writer for another process are read back once by CountersPrefReader and
 * then cleared. The test first waits for shared preferences to initialize, since the counters are
 * stored there.
 */
package com.facebook.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.analytics.counter.CountersPrefKeyUtil;
import com.facebook.analytics.counter.CountersPrefReader;
import com.facebook.analytics.counter.CountersPrefWriter;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticCountersTest {
  /**
   * Clock for the other-process writer: it starts at 1000 ms and is moved on one minute during the
   * test.
   */
  private long mNow = 1000;

  @Test
  public void countersGoWithOneEventAndAnotherProcessLeavesItsCountsForTheDefaultOne()
      throws Exception {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    FbSharedPreferences prefs = injector.getInstance(FbSharedPreferences.class);
    long deadline = System.currentTimeMillis() + 10000;
    // Polls the main looper for up to ten seconds until preferences are initialized, and goes on
    // either way.
    while (!prefs.isInitialized() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    AnalyticCounters inDefaultProcess = injector.getInstance(AnalyticCounters.class);
    // "taps" sums 2 + 3 = 5, and "zero", set to 0, is left out of the JSON. The second event gets
    // no "extra" at all, because the first call reset the counts.
    inDefaultProcess.increaseCounter("taps", 2);
    inDefaultProcess.increaseCounter("taps", 3);
    inDefaultProcess.setCounter("zero", 0);
    HoneyClientEvent event = new HoneyClientEvent("device_status");
    inDefaultProcess.addCountersToEventAndReset(event);
    HoneyClientEvent next = new HoneyClientEvent("device_status");
    inDefaultProcess.addCountersToEventAndReset(next);
    assertEquals("{\"taps\":5}", event.toJson().get("extra").get("analytic_counters").toString());
    assertTrue(next.toJson().get("extra") == null);

    // A writer with its own process name, "remote", and the test's clock stands for counters kept
    // in another process.
    AnalyticCounters inOtherProcess = new AnalyticCounters(new CountersPrefWriter(
        prefs, "remote", injector.getInstance(CountersPrefKeyUtil.class), () -> mNow));
    inOtherProcess.increaseCounter("taps", 1);
    inOtherProcess.increaseCounter("taps", 4);
    // Counts of 1 and 4, then 10 a minute later, come back as one total of 15 under
    // "remote_analytic_counters". A second read finds nothing, because the first one reset them.
    mNow += 60 * 1000;
    inOtherProcess.increaseCounter("taps", 10);
    CountersPrefReader reader = injector.getInstance(CountersPrefReader.class);
    Map<String, ?> left = reader.readCountersAndReset();

    assertEquals("{remote_analytic_counters={taps=15}}", left.toString());
    assertTrue(reader.readCountersAndReset().isEmpty());
  }
}

/*
 * Checks BLog's output through Robolectric's ShadowLog. Lines carry a tag prefix built from a name
 * and the process, and wtf both logs a line and files a soft report. The first test relies on the
 * application's injector setup and polls for the SOFT_ERROR line, since the report is logged on
 * another thread. The second builds its own FbLogImpl over a StubFbErrorReporter that records
 * reports. It checks that a token's reports stop after two while every wtf still logs a line.
 */
package com.facebook.debug.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.facebook.common.errorreporting.SoftError;
import com.facebook.common.errorreporting.StubFbErrorReporter;
import com.facebook.common.process.ProcessUtil;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BLogTest {
  /**
   * The prefix is the name FbLogImpl was given followed by the process. The second test's
   * FbLogImpl, named "app", tags its lines "app(:<default>):".
   */
  private static final String PREFIX = "launchables(:<default>):";

  @Test
  public void blogWritesPrefixedLinesAndWtfReachesTheErrorReporter() throws Exception {
    // The Application's injector has run LoggingModule.onInitialized, which handed BLog FbLogImpl.
    FbInjector.get(RuntimeEnvironment.getApplication());

    BLog.i("Tag", "hello %d", 7);
    // LogLines matches tags exactly, so the tag must include the full prefix.
    ShadowLog.LogItem line = LogLines.tagged(PREFIX + "Tag").get(0);
    assertEquals(Log.INFO, line.type);
    // The format "hello %d" with 7 gives "hello 7".
    assertEquals("hello 7", line.msg);

    BLog.wtf(new WtfToken(), "Wtf", "never");
    assertEquals("never", LogLines.tagged(PREFIX + "Wtf").get(0).msg);
    // The app's error reporter logs the report as a SOFT_ERROR line on a thread of its own.
    ShadowLog.LogItem report = awaitLine(PREFIX + "SOFT_ERROR");
    // The assertion prints the whole message when it fails. The message must start with the
    // category, the message and the TerribleFailure cause.
    assertTrue(report.msg, report.msg.startsWith("Category: Wtf\nMessage: never\nCaused By: "
        + TerribleFailure.class.getName() + ": Wtf: never"));
  }

  @Test
  public void aTokenAllowsTwoReportsAnHourButEveryWtfIsLogged() throws Exception {
    final List<String> reported = Collections.synchronizedList(new ArrayList<String>());
    StubFbErrorReporter recorder = new StubFbErrorReporter(null) {
      @Override
      public void softReport(SoftError softError) {
        reported.add(softError.getMessage());
      }
    };
    // There are no writers in the set, yet the three lines still reach ShadowLog under
    // "app(:<default>):T".
    FbLogImpl fbLog = new FbLogImpl("app", Collections.<FbLogWriter>emptySet(), recorder,
        FbInjector.get(RuntimeEnvironment.getApplication()).getInstance(ProcessUtil.class));

    // FbLogImpl's process-wide cap (five reports an hour, shared by every test in this JVM) is
    // above the three reports this class makes.
    WtfToken token = new WtfToken();
    fbLog.wtf(token, "T", "one");
    fbLog.wtf(token, "T", "two");
    fbLog.wtf(token, "T", "three");
    // All three calls share one token, and the third is not reported.
    assertEquals(List.of("one", "two"), reported);
    // Each of the three wtf calls logs a line, reported or not.
    assertEquals(3, LogLines.tagged("app(:<default>):T").size());
  }

  /**
   * Polls every 10 ms for up to 5 seconds. It returns the first line with that tag, or fails with
   * the tag in the message.
   */
  private static ShadowLog.LogItem awaitLine(String tag) throws Exception {
    long deadline = System.currentTimeMillis() + 5000;
    while (LogLines.tagged(tag).isEmpty() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    List<ShadowLog.LogItem> lines = LogLines.tagged(tag);
    assertTrue("no line tagged " + tag, !lines.isEmpty());
    return lines.get(0);
  }
}

/*
 * Checks soft error reporting by reading the log lines Robolectric captures under a single tag. A
 * line can appear after the report call returns, so lines are polled for. softReportFailHarder
 * throws only when the supplied employee state is TriState.YES. For NO and UNSET it only logs the
 * error.
 */
package com.facebook.common.errorreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.facebook.common.util.TriState;
import com.facebook.debug.log.LogLines;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbErrorReporterTest {
  /**
   * Only log lines with exactly this tag are counted as soft error reports.
   */
  private static final String SOFT_ERROR_TAG = "launchables(:<default>):SOFT_ERROR";

  @Test
  public void aSoftErrorIsReported() throws Exception {
    FbErrorReporter reporter =
        FbInjector.get(RuntimeEnvironment.getApplication()).getInstance(FbErrorReporter.class);

    reporter.softReport("category", "went wrong", new IllegalStateException("cause"));

    ShadowLog.LogItem line = awaitSoftErrorLines(1).get(0);
    assertEquals(Log.WARN, line.type);
    // Category, message and cause's class and text lead the message; anything after them, such as
    // a stack trace, is left unchecked.
    assertTrue(line.msg, line.msg.startsWith("Category: category\nMessage: went wrong\n"
        + "Caused By: java.lang.IllegalStateException: cause"));
  }

  @Test
  public void failHarderThrowsForAnEmployeeOnly() throws Exception {
    IllegalStateException cause = new IllegalStateException("cause");
    try {
      // The lambda supplies the employee state that decides whether the call throws.
      new StubFbErrorReporter(() -> TriState.YES).softReportFailHarder("category", "bad", cause);
      fail("an employee build must fail harder");
    } catch (RuntimeException e) {
      // The thrown message has no space after "Message:", and the original cause is kept as the
      // exception's cause.
      assertEquals("Soft Error FAILING HARDER: category\nMessage:bad", e.getMessage());
      assertSame(cause, e.getCause());
    }

    // Not an employee, or not known: the error is only reported.
    new StubFbErrorReporter(() -> TriState.NO).softReportFailHarder("category", "no");
    new StubFbErrorReporter(() -> TriState.UNSET).softReportFailHarder("category", "unset");
    // Both non-employee calls must each produce a log line.
    assertEquals(2, awaitSoftErrorLines(2).size());
  }

  /**
   * Polls every 10 ms for up to 5 s until at least count tagged lines exist, then fails if there
   * are still fewer, and returns all tagged lines.
   */
  private static List<ShadowLog.LogItem> awaitSoftErrorLines(int count)
      throws Exception {
    long deadline = System.currentTimeMillis() + 5000;
    while (LogLines.tagged(SOFT_ERROR_TAG).size() < count
        && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    List<ShadowLog.LogItem> lines = LogLines.tagged(SOFT_ERROR_TAG);
    assertTrue("soft error lines: " + lines.size(), lines.size() >= count);
    return lines;
  }
}

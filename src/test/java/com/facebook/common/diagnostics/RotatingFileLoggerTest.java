/*
 * Checks that RotatingFileLogger, as made by the injector's factory, keeps a file once it holds 1
 * MiB of characters. The next write after the file-name timestamp has moved to a new second goes
 * to a second file. No write is lost or padded.
 */
package com.facebook.common.diagnostics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.facebook.common.time.Clock;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RotatingFileLoggerTest {

  @Test
  public void aFullFileIsKeptAndTheNextSecondStartsANewOne() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    FbInjector injector = FbInjector.get(app);
    RotatingFileLogger logger = injector
        .getInstance(RotatingFileLoggerFactory.class, LogcatLogger.class)
        .create(app, injector.getInstance(Clock.class));
    // 1024 × 1024 characters, enough to fill one file.
    char[] full = new char[1024 * 1024];
    Arrays.fill(full, 'x');

    logger.write(new String(full));
    logger.write("a");
    // Wait for the clock's second to change, so the template names a new file.
    String stamp = LogFileUtils.getFileTimeStampString(new Date());
    // The wait is capped at 2 s so that a clock that never advances cannot hang the test.
    long deadline = System.currentTimeMillis() + 2000;
    while (LogFileUtils.getFileTimeStampString(new Date()).equals(stamp)
        && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    logger.write("b");
    logger.close();

    File[] files = logger.getLogDir().listFiles(logger.getFilenameFilter());
    assertEquals(2, files.length);
    // Each character is one byte, so the two files together hold exactly the 1 MiB plus "a" and
    // "b", with nothing added between writes.
    assertEquals(full.length + 2, files[0].length() + files[1].length());
  }
}

package com.facebook.common.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.facebook.common.time.Clock;
import com.facebook.debug.log.BLog;
import com.facebook.debug.pref.DebugLoggingPrefKeys;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbSdcardLoggerTest {
  private static final long TIMEOUT_MS = 10000;

  private interface Condition {
    boolean holds() throws Exception;
  }

  private static void await(Condition condition) throws Exception {
    long deadline = System.currentTimeMillis() + TIMEOUT_MS;
    while (!condition.holds() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static String read(File file) throws Exception {
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
  }

  @Test
  public void withDebugLogsOnLinesGoToADatedFileThatALaterRunPurges() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    final FbInjector injector = FbInjector.get(app);
    final FbSharedPreferences prefs = injector.getInstance(FbSharedPreferences.class);
    await(new Condition() {
      @Override
      public boolean holds() {
        return prefs.isInitialized();
      }
    });
    prefs.edit().putBoolean(DebugLoggingPrefKeys.DEBUG_LOGS_ENABLED_PREF, true).commit();

    // The app's logger follows the preference once the init phases have reached it.
    final FbSdcardLogger logger = injector.getInstance(FbSdcardLogger.class, LogcatLogger.class);
    await(new Condition() {
      @Override
      public boolean holds() {
        return !logger.getFilesToUpload().isEmpty();
      }
    });
    List<LogFile> files = logger.getFilesToUpload();
    assertEquals(1, files.size());
    final File file = files.get(0).getFile();
    Date startDate = files.get(0).getStartDate();
    assertEquals(app.getDir("logcat", 0), file.getParentFile());
    assertTrue(Math.abs(startDate.getTime() - System.currentTimeMillis()) < 60 * 1000);

    BLog.i("SdcardTest", "a line for the file");
    await(new Condition() {
      @Override
      public boolean holds() throws Exception {
        return read(file).contains("a line for the file");
      }
    });
    assertTrue(read(file).matches("(?s).* i/[^ ]*SdcardTest\\(\\d+\\): a line for the file\n.*"));

    // A later run of the program (its own logger, built as the injector builds it) names its file
    // by its own clock, which stands four hours on, so it purges this file as older than three
    // hours. The file is not aged by hand: the app's own logger may still add a line to it (its
    // memory polls do), which would make it new again before the purge.
    final Clock clock = injector.getInstance(Clock.class);
    final FbSdcardLogger laterRun = new FbSdcardLogger(
        app,
        prefs,
        injector.getProvider(Boolean.class, IsDebugLogsEnabled.class),
        new Clock() {
          @Override
          public long now() {
            return clock.now() + 4 * 60 * 60 * 1000L;
          }
        },
        injector.getInstance(RotatingFileLoggerFactory.class, LogcatLogger.class));
    laterRun.init();
    files = laterRun.getFilesToUpload();
    assertEquals(2, files.size());
    // Newest first. Opening it is logged through BLog into the first file.
    final String laterName = files.get(0).getFile().getName();
    assertEquals(file, files.get(1).getFile());
    await(new Condition() {
      @Override
      public boolean holds() throws Exception {
        return read(file).contains("Log file was successfully created: " + laterName);
      }
    });

    laterRun.log(Log.INFO, "SdcardTest", "a line of the later run");
    await(new Condition() {
      @Override
      public boolean holds() {
        return !file.exists();
      }
    });
    assertFalse(file.exists());
    files = laterRun.getFilesToUpload();
    assertEquals(1, files.size());
    assertTrue(read(files.get(0).getFile()).contains("a line of the later run"));
  }
}

/*
 * Writes log lines to a rotating file while debug logging is enabled. init() listens to the two
 * preferences that decide this and evaluates them once; enabling lazily starts one background
 * HandlerThread with an InternalHandler. log() tests a volatile flag and posts each message to
 * that thread, which formats it and writes through FbLogHandler. getFilesToUpload lists parsed log
 * files newest first. Disabling only stops new posts; the thread keeps running.
 */
package com.facebook.common.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.facebook.common.init.INeedInit;
import com.facebook.common.time.Clock;
import com.facebook.debug.log.FbLogWriter;
import com.facebook.debug.pref.DebugLoggingPrefKeys;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

/**
 * Log writer that writes log lines to a rotating log file when debug logs are enabled.
 */
@ThreadSafe
public class FbSdcardLogger implements FbLogWriter, INeedInit {
  private static final Class<?> TAG = FbSdcardLogger.class;
  private static final SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
  /**
   * A change to either key reruns updateLoggingPref, since the enabled provider reads both.
   */
  private static final Set<PrefKey> PREF_KEYS = ImmutableSet.of(
      DebugLoggingPrefKeys.DEBUG_LOGS_ENABLED_PREF,
      IsDebugLogsEnabledProvider.DEBUG_LOGS_DEFAULT_ON_GK);

  private final RotatingFileLoggerFactory mRotatingFileLoggerFactory;
  private final Clock mClock;
  private final Context mContext;
  private final FbSharedPreferences mFbSharedPreferences;
  private final Provider<Boolean> mIsDebugLogsEnabledProvider;

  private FbSharedPreferences.OnSharedPreferenceChangeListener prefsListener;
  private HandlerThread fileThread;
  private Handler fileThreadHandler;
  private InternalHandler internalHandler;
  /**
   * Volatile so log() can test it without locking; written only under the instance lock.
   */
  private volatile boolean logFileEnabled;

  public FbSdcardLogger(
      Context context,
      FbSharedPreferences fbSharedPreferences,
      @IsDebugLogsEnabled Provider<Boolean> isDebugLogsEnabledProvider,
      Clock clock,
      RotatingFileLoggerFactory rotatingFileLoggerFactory) {
    this.mContext = context;
    this.mFbSharedPreferences = fbSharedPreferences;
    this.mIsDebugLogsEnabledProvider = isDebugLogsEnabledProvider;
    this.mClock = clock;
    this.mRotatingFileLoggerFactory = rotatingFileLoggerFactory;
  }

  @Override
  public void init() {
    prefsListener = new FbSharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(FbSharedPreferences prefs, PrefKey key) {
        updateLoggingPref();
      }
    };

    mFbSharedPreferences.registerOnSharedPreferenceChangeListener(PREF_KEYS, prefsListener);
    updateLoggingPref();
  }

  private synchronized void updateLoggingPref() {
    boolean enabled = mIsDebugLogsEnabledProvider.get();

    if (enabled) {
      // The handler is built before the flag is written, so a log() that reads true also sees
      // fileThreadHandler and internalHandler set.
      ensureHandler();
    }

    this.logFileEnabled = enabled;
  }

  @Override
  public void log(final int priority, final String tag, final String msg) {
    if (logFileEnabled) {
      // The caller returns at once; messages run one at a time on the logger thread in posted
      // order.
      fileThreadHandler.post(new Runnable() {
        @Override
        public void run() {
          internalHandler.logInternal(priority, tag, msg);
        }
      });
    }
  }

  public List<LogFile> getFilesToUpload() {
    if (!logFileEnabled) {
      return Collections.emptyList();
    }

    // The listing runs on the calling thread and is serialized with writes by the InternalHandler
    // lock.
    ensureHandler();
    return internalHandler.getFilesToUpload();
  }

  private synchronized void ensureHandler() {
    // Created at most once and never stopped, so re-enabling reuses the same thread.
    if (fileThread == null) {
      // Must use handler to make sure logging happens on a non-UI thread.
      fileThread = new HandlerThread("logger");
      fileThread.start();
      fileThreadHandler = new Handler(fileThread.getLooper());
      internalHandler = new InternalHandler();
    }
  }

  private class InternalHandler {
    private FbLogHandler mFbLogHandler = new FbLogHandler(mClock, mContext, mRotatingFileLoggerFactory);

    public InternalHandler() {
    }

    // serialise logInternal calls so that writes to the log file don't interleave
    private synchronized void logInternal(int priority, String tag, String msg) {
      StringBuilder sb = new StringBuilder();

      sb.append(TIMESTAMP_FMT.format(new Date()));
      sb.append(" ");
      sb.append(forPriority(priority));
      sb.append("/");
      sb.append(tag);
      // This runs on the logger thread, so the id is that thread's, not the original caller's.
      sb.append("(").append(Long.toString(Thread.currentThread().getId())).append("): ");

      // Add same prefix for each line of the message
      String prefix = sb.toString();
      // Priority WARN, tag Net and message a\nb give two lines, '<time> w/Net(<id>): a' and the
      // same prefix with b; a trailing newline adds an empty prefixed line.
      Iterable<String> lines = Splitter.on("\n").split(msg);
      sb = new StringBuilder();
      for (String line : lines) {
        sb.append(prefix).append(line).append("\n");
      }

      String logstring = sb.toString();

      // Each entry is flushed right after writing, one flush per message.
      mFbLogHandler.write(logstring);
      mFbLogHandler.flush();
    }

    private String forPriority(int priority) {
      String out;
      switch (priority) {
        case Log.ASSERT:
          out = "a";
          break;
        case Log.DEBUG:
          out = "d";
          break;
        case Log.ERROR:
          out = "e";
          break;
        case Log.INFO:
          out = "i";
          break;
        case Log.VERBOSE:
          out = "v";
          break;
        case Log.WARN:
          out = "w";
          break;
        default:
          // Priorities outside the six android.util.Log levels map to o.
          out = "o";
          break;
      }

      return out;
    }

    public synchronized List<LogFile> getFilesToUpload() {
      File dir = mFbLogHandler.getLogDir();
      List<LogFile> logfiles;
      if (dir == null || !dir.exists()) {
        logfiles = Collections.emptyList();
      } else {
        File[] files = dir.listFiles();
        if (files == null) {
          files = new File[0];
        }
        logfiles = Lists.newArrayListWithExpectedSize(files.length);
        for (File f : files) {
          // Names that don't parse as name-user-timestamp, such as .nomedia, give null and are
          // skipped.
          LogFile logFile = LogFileUtils.getFileToUpload(f);
          if (logFile != null) {
            logfiles.add(logFile);
          }
        }

        LogFileUtils.sort(logfiles);
      }

      return logfiles;
    }
  }
}

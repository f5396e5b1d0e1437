/*
 * Wraps a RotatingFileLogger that a factory creates on demand, turning I/O failures into dropped
 * writes rather than exceptions. Each public operation first lazily opens the logger, throttling
 * retries after a failed creation, and after a successful write or flush may purge files older
 * than the retention time. A write or flush error closes and discards the logger so a later call
 * reopens it. Public methods share the instance lock, and after close() write, flush and getLogDir
 * throw IllegalStateException.
 */
package com.facebook.common.diagnostics;

import android.content.Context;

import com.facebook.common.time.Clock;
import com.facebook.debug.log.BLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

public class FbLogHandler {
  /**
   * After a failed creation at t=100000 ms, attempts are skipped until now exceeds 130000 ms.
   */
  private static final long DEFAULT_LOG_FILE_MIN_ATTEMPT_OPEN_TIME_MS = 30 * 1000L; // 30 seconds
  private static final long DEFAULT_LOG_FILE_RETENTION_TIME_IN_MS =
      3 * 60 * 60 * 1000L; // 3 hours

  private static final Class<?> TAG = FbLogHandler.class;

  private RotatingFileLogger mFileLogger;

  private final RotatingFileLoggerFactory mRotatingFileLoggerFactory;
  private final Clock mClock;
  private final Context mContext;

  /**
   * Reset to Long.MIN_VALUE after a success, so a reopen after a later write error is tried at
   * once.
   */
  private long mLastLogFileAttempt;
  private long mLogFileMinAttemptOpenTimeMs = DEFAULT_LOG_FILE_MIN_ATTEMPT_OPEN_TIME_MS;
  private long mLogFileRetentionTimeInMs = DEFAULT_LOG_FILE_RETENTION_TIME_IN_MS;

  private boolean mIsClosed;

  private long mLastLogFilePurgeTime;

  public FbLogHandler(
      Clock clock,
      Context context,
      RotatingFileLoggerFactory rotatingFileLoggerFactory) {
    mClock = clock;
    mContext = context;
    mIsClosed = false;
    this.mRotatingFileLoggerFactory = rotatingFileLoggerFactory;
    // Long.MIN_VALUE means never purged, so the first successful write or flush purges.
    mLastLogFilePurgeTime = Long.MIN_VALUE;
  }

  public synchronized void setLogFileMinAttemptOpenTimeMs(long logFileMinAttemptOpenTimeMs) {
    mLogFileMinAttemptOpenTimeMs = logFileMinAttemptOpenTimeMs;
  }

  public synchronized void setLogFileRetentionTimeInMs(long logFileRetentionTimeInMs) {
    mLogFileRetentionTimeInMs = logFileRetentionTimeInMs;
  }

  protected boolean canRetryCreation() {
    // The sentinel is checked first because now minus Long.MIN_VALUE would overflow.
    return (mLastLogFileAttempt == Long.MIN_VALUE) || ((mClock.now() - mLastLogFileAttempt) >
        mLogFileMinAttemptOpenTimeMs);
  }

  private boolean shouldPurgeFiles() {
    // purge if it hasn't been done for a while
    return (mLastLogFilePurgeTime == Long.MIN_VALUE) || ((mClock.now() - mLastLogFilePurgeTime >
        mLogFileRetentionTimeInMs));
  }

  private void purgeLogFiles() {
    long now = mClock.now();
    File[] files = mFileLogger.getLogDir().listFiles(mFileLogger.getFilenameFilter());
    if (files != null) {
      for (File f : files) {
        // With 3 hours retention at now=4h, files untouched since before the 1h mark are deleted,
        // never the file currently being written.
        if (f.lastModified() < now - mLogFileRetentionTimeInMs &&
            !f.getName().equals(mFileLogger.getFileName())) {
          boolean success = f.delete();
          if (!success) {
            BLog.w(TAG, "Unable to delete " + f.getAbsolutePath());
          }
        }
      }
    }

    // Recorded even when deletes fail, so they are retried only after another retention interval.
    mLastLogFilePurgeTime = now;
  }

  private void purgeFilesIfNeeded() {
    ensureNotClosed();
    if (shouldPurgeFiles()) {
      purgeLogFiles();
    }
  }

  private void signalLastLogFileAttempt() {
    mLastLogFileAttempt = mClock.now();
  }

  private void signalSuccessfulLogFileCreation() {
    mLastLogFileAttempt = Long.MIN_VALUE;
  }

  private boolean isUnderlyingFileLoggerOpen() {
    return mFileLogger != null;
  }

  private boolean openUnderlyingFileLogger() {
    if (!isUnderlyingFileLoggerOpen() && canRetryCreation()) {
      try {
        // Stamped before create so an IOException leaves it set and canRetryCreation throttles the
        // next try.
        signalLastLogFileAttempt();
        mFileLogger = mRotatingFileLoggerFactory.create(mContext, mClock);
        signalSuccessfulLogFileCreation();
        BLog.i(TAG, "Log file was successfully created: " + mFileLogger.getFileName());
      } catch (IOException ex) {
        BLog.i(TAG, "Unable to open log output, will retry later...", ex);
        quietResetFileLogger();
      }
    }

    return isUnderlyingFileLoggerOpen();
  }

  private void ensureNotClosed() {
    Preconditions.checkState(!mIsClosed, "Trying to operate on a closed FbLogHandler");
  }

  public synchronized void write(String logstring) {
    ensureNotClosed();
    if (openUnderlyingFileLogger()) {
      try {
        mFileLogger.write(logstring);
        purgeFilesIfNeeded();
      } catch (IOException ex) {
        quietResetFileLogger();
        BLog.w(TAG, "There was an exception writing to the file logger", ex);
      }
    }
  }

  public synchronized void flush() {
    ensureNotClosed();
    if (openUnderlyingFileLogger()) {
      try {
        mFileLogger.flush();
        purgeFilesIfNeeded();
      } catch (IOException ex) {
        quietResetFileLogger();
        BLog.w(TAG, "There was an exception flushing the file logger", ex);
      }
    }
  }

  public synchronized File getLogDir() {
    ensureNotClosed();
    // Opening is a side effect; null comes back when the logger can't be created, e.g. within the
    // retry gap.
    return openUnderlyingFileLogger() ? mFileLogger.getLogDir() : null;
  }

  public synchronized void close() {
    mIsClosed = true;
    quietResetFileLogger();
  }

  private void quietResetFileLogger() {
    try {
      resetFileLogger();
    } catch (IOException e) {
      // failures while closing the logger are ignored
    }
  }

  private void resetFileLogger() throws IOException {
    if (mFileLogger != null) {
      try {
        // The finally nulls the field even if close throws, so no half-closed logger is kept.
        mFileLogger.close();
      } finally {
        mFileLogger = null;
      }
    }
  }
}

package com.facebook.common.diagnostics;

import com.facebook.common.time.Clock;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes log text to a file in one directory. The file is named by the LogFileTemplate from the
 * clock's time when it is opened; once it holds MAX_FILE_SIZE_CHARS a new file is started, so old
 * files can be purged by age while the current one keeps growing.
 */
public abstract class RotatingFileLogger {
  private static final long MAX_FILE_SIZE_CHARS = 1024 * 1024;

  private final LogFileTemplate mLogFileTemplate;
  private final Clock mClock;
  private final BufferedWriterFactory mBufferedWriterFactory;
  private final File mLogDir;

  private File mFile;
  private BufferedWriter mWriter;
  private long mCharsWritten;

  /**
   * Opens the first file, so a directory that cannot be written fails here.
   */
  protected RotatingFileLogger(
      LogFileTemplate logFileTemplate,
      Clock clock,
      BufferedWriterFactory bufferedWriterFactory,
      File logDir)
      throws IOException {
    mLogFileTemplate = logFileTemplate;
    mClock = clock;
    mBufferedWriterFactory = bufferedWriterFactory;
    mLogDir = logDir;
    open();
  }

  /**
   * Only entries that this logger's purge may consider.
   */
  public abstract FilenameFilter getFilenameFilter();

  public File getLogDir() {
    return mLogDir;
  }

  /**
   * Name of the file being written, or null while closed.
   */
  public String getFileName() {
    return mFile == null ? null : mFile.getName();
  }

  protected boolean isOpen() {
    return mWriter != null;
  }

  /**
   * Starts a new file named for the current time; does nothing while a file is open.
   */
  protected void open() throws IOException {
    if (isOpen()) {
      return;
    }
    if (!mLogDir.isDirectory() && !mLogDir.mkdirs()) {
      throw new IOException("Unable to create log directory " + mLogDir.getAbsolutePath());
    }
    File file = mLogFileTemplate.getLogFile(mLogDir, new Date(mClock.now()));
    mWriter = mBufferedWriterFactory.createBufferedWriter(file);
    mFile = file;
    mCharsWritten = 0;
  }

  /**
   * Appends the text, first closing a full file and opening the next one. A full file keeps
   * growing while the template still names it (within the same second), since opening that name
   * again would truncate it.
   */
  public void write(String text) throws IOException {
    if (mCharsWritten >= MAX_FILE_SIZE_CHARS &&
        !mLogFileTemplate.getLogFile(mLogDir, new Date(mClock.now())).equals(mFile)) {
      close();
    }
    open();
    mWriter.write(text);
    mCharsWritten += text.length();
  }

  public void flush() throws IOException {
    if (isOpen()) {
      mWriter.flush();
    }
  }

  /**
   * A later write opens a new file.
   */
  public void close() throws IOException {
    if (isOpen()) {
      try {
        mWriter.close();
      } finally {
        mWriter = null;
        mFile = null;
      }
    }
  }
}

/*
 * Adapts RotatingFileLogger to Android: the public constructor logs into an app-private directory
 * from Context.getDir, open() puts a .nomedia marker in that directory before the base class
 * opens, and the filename filter hides that marker. Listings then see only log files directly
 * inside the log directory.
 */
package com.facebook.common.diagnostics;

import android.content.Context;

import com.facebook.common.time.Clock;
import com.google.common.io.Files;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * android specific implementation of the rotating file logger
 */
public class AndroidRotatingFileLogger extends RotatingFileLogger {
  private static final Class<?> TAG = AndroidRotatingFileLogger.class;

  public AndroidRotatingFileLogger(
      LogFileTemplate logFileTemplate,
      Clock clock,
      BufferedWriterFactory bufferedWriterFactory,
      Context appContext,
      String logDirName)
      throws IOException {
    // getDir with mode 0 (MODE_PRIVATE) returns the named app directory, creating it if absent.
    this(logFileTemplate, clock, bufferedWriterFactory, appContext.getDir(logDirName, 0));
  }

  protected AndroidRotatingFileLogger(
      LogFileTemplate logFileTemplate,
      Clock clock,
      BufferedWriterFactory bufferedWriterFactory,
      File logDir)
      throws IOException {
    super(logFileTemplate, clock, bufferedWriterFactory, logDir);
  }

  @Override
  protected void open() throws IOException {
    if (!isOpen()) {
      File logDir = getLogDir();

      // If there is no .nomedia file, create one
      File nomedia = new File(logDir, ".nomedia");
      // The marker is created only when missing; a .nomedia file makes the Android media scanner
      // skip the directory.
      if (!nomedia.exists()) {
        Files.createParentDirs(nomedia);
        nomedia.createNewFile();
      }

      super.open();
    }
  }

  @Override
  public FilenameFilter getFilenameFilter() {
    return new FilenameFilter() {
      // we filter out the .nomedia file
      @Override
      public boolean accept(File dir, String name) {
        return dir.getAbsolutePath().equals(getLogDir().getAbsolutePath()) &&
            !name.equals(".nomedia");
      }
    };
  }
}

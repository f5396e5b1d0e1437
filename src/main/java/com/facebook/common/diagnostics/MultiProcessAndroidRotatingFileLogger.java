package com.facebook.common.diagnostics;

import android.content.Context;

import com.facebook.common.process.ProcessName;
import com.facebook.common.time.Clock;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Rotating file logger for a directory that several processes of the app write to. Files of the
 * default process keep the template's names; any other process adds its private name to the base
 * name ("debug.log.dash-UNKNOWN-20130101-120000"), so two processes never write the same file.
 */
public class MultiProcessAndroidRotatingFileLogger extends AndroidRotatingFileLogger {

  public MultiProcessAndroidRotatingFileLogger(
      LogFileTemplate logFileTemplate,
      Clock clock,
      BufferedWriterFactory bufferedWriterFactory,
      Context appContext,
      String logDirName,
      ProcessName processName)
      throws IOException {
    super(
        new ProcessLogFileTemplate(logFileTemplate, processName),
        clock,
        bufferedWriterFactory,
        appContext,
        logDirName);
  }

  /**
   * Adds the process tag before the first '-' of the name, where LogFileUtils expects the base
   * name to end. Hyphens in the tag become '_' so the name still splits into three parts.
   */
  private static class ProcessLogFileTemplate implements LogFileTemplate {
    private final LogFileTemplate mLogFileTemplate;
    private final ProcessName mProcessName;

    ProcessLogFileTemplate(LogFileTemplate logFileTemplate, ProcessName processName) {
      mLogFileTemplate = logFileTemplate;
      mProcessName = processName;
    }

    @Override
    public File getLogFile(File baseDir, Date date) {
      File file = mLogFileTemplate.getLogFile(baseDir, date);
      if (mProcessName.isDefaultProcess()) {
        return file;
      }
      String privateName = mProcessName.getShortPrivateName();
      String tag = "." + (privateName == null ? "unknown" : privateName.replace('-', '_'));
      String name = file.getName();
      int hyphen = name.indexOf('-');
      String taggedName = hyphen < 0 ?
          name + tag :
          name.substring(0, hyphen) + tag + name.substring(hyphen);
      return new File(file.getParentFile(), taggedName);
    }
  }
}

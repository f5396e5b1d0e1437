package com.facebook.common.diagnostics;

import java.io.File;
import java.util.Date;

/**
 * Basic implementation of the LogFileTemplate
 * Generates files like {base log dir}/{template}-{user id}-{start timestamp}
 */
public class DefaultLogFileTemplate implements LogFileTemplate {
  /**
   * Base name only. The user id and start timestamp are appended by LogFileUtils.getFile.
   */
  private String mFileName;

  public DefaultLogFileTemplate(String fileName) {
    mFileName = fileName;
  }

  /**
   * No user id is passed, so names take the form "{name}-UNKNOWN-yyyyMMdd-HHmmss".
   */
  @Override
  public File getLogFile(File baseDir, Date date) {
    return LogFileUtils.getFile(baseDir, mFileName, null, date);
  }
}

package com.facebook.common.diagnostics;

import java.io.File;
import java.util.Date;

/**
 * Basic interface to get a log file
 */
public interface LogFileTemplate {
  /**
   * Returns the file under baseDir that a new log segment should be written to.
   */
  File getLogFile(File baseDir, Date date);
}

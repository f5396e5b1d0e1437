/*
 * Holds, in final fields, a log file found for upload: the file, the start time parsed from its
 * name, and a user id that is null when the name carried UNKNOWN or the two-argument constructor
 * was used.
 */
package com.facebook.common.diagnostics;

import java.io.File;
import java.util.Date;

import javax.annotation.Nullable;

/**
 * Represents a log file to be uploaded.
 */
public class LogFile {
  private final File file;
  private final Date startDate;
  private final String userId;

  public LogFile(File file, Date startDate) {
    this(file, startDate, null);
  }

  public LogFile(File file, Date startDate, @Nullable String userId) {
    this.file = file;
    this.startDate = startDate;
    this.userId = userId;
  }

  public File getFile() {
    return file;
  }

  public Date getStartDate() {
    return startDate;
  }

  public String getUserId() {
    return userId;
  }
}

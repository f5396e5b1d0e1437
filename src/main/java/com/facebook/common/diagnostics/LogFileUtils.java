/*
 * Builds and parses log file names of the form name-userId-timestamp, with UNKNOWN for a missing
 * user id, and sorts parsed entries newest first.
 */
package com.facebook.common.diagnostics;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Utility class to deal with file handling at more abstract levels
 */
public class LogFileUtils {
  /**
   * Shared by getFile and getFileToUpload, so names built here parse back with the same pattern.
   */
  private static final SimpleDateFormat FILE_DATE_FMT = new SimpleDateFormat("yyyyMMdd-HHmmss");

  public static String getFileTimeStampString(Date dt) {
    return FILE_DATE_FMT.format(dt);
  }

  public static LogFile getFileToUpload(File file) {
    // FileName-UserId-CreationTimestamp
    String[] parts = file.getName().split("-", 3);
    if (parts.length == 3) {
      try {
        String userId = (!"UNKNOWN".equals(parts[1]) ? parts[1] : null);
        Date startDate = FILE_DATE_FMT.parse(parts[2]);
        return new LogFile(file, startDate, userId);
      } catch (ParseException e) {
        // fall through
      }
    }

    return null;
  }

  public static File getFile(File baseDir, String fileName, String userId, Date creationTimestamp) {
    if (userId == null) {
      userId = "UNKNOWN";
    }
    String tstamp = LogFileUtils.getFileTimeStampString(creationTimestamp);
    return new File(baseDir, fileName + "-" + userId + "-" + tstamp);
  }

  public static void sort(List<LogFile> fileList) {
    // newest goes first
    Collections.sort(fileList, new Comparator<LogFile>() {
      @Override
      public int compare(LogFile a, LogFile b) {
        Date startDateA = a.getStartDate();
        Date startDateB = b.getStartDate();

        // Ties return 0, and Collections.sort is stable, so equal start dates keep input order.
        if (startDateA.after(startDateB)) {
          return -1;
        }

        if (startDateB.after(startDateA)) {
          return 1;
        }

        return 0;
      }
    });
  }
}

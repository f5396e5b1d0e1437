/*
 * Builds a once-a-day "acra_folder_info" event describing the app_acra-reports directory: its file
 * count, total byte size and the age of its oldest entry. The caller asks
 * shouldInsertPeriodicEvent with the current time. When that returns true, generatePeriodicEvents
 * records the time in memory and in the analytics property store, then builds the event, so the
 * next check compares against it. The last-sent time is read from the property store on first use
 * and cached in a field.
 */
package com.facebook.analytics.periodicreporters;

import android.content.Context;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.db.AnalyticsDbProperties;
import com.facebook.analytics.db.AnalyticsPropertyUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Collects a report with the size, number of files, and age of the oldest file in the Acra reporting
 * folder.
 */
public class AcraFolderInfoPeriodicReporter implements IAnalyticsPeriodicEventReporter {

  // The Acra folder info interval in milliseconds (1 Day) (24 * 60 * 60 * 1000)
  private static final long MAX_TIME_BETWEEN_ACRA_FOLDER_INFO_REPORTS = 24 * 60 * 60 * 1000;
  /**
   * Cached last report time in ms, where 0 means not yet loaded; a stored value of 0 is therefore
   * re-read on each check.
   */
  private long mLastAcraFolderInfoReport = 0;
  private final Context mContext;
  private final AnalyticsPropertyUtil mAnalyticsPropertyUtil;

  @Inject
  public AcraFolderInfoPeriodicReporter(
      Context context,
      AnalyticsPropertyUtil analyticsPropertyUtil) {
    mContext = context;
    mAnalyticsPropertyUtil = analyticsPropertyUtil;
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    // Strictly greater than one day: last=1,000 and time=86,401,000 is exactly 86,400,000 apart
    // and returns false.
    return (time - getLastAcraFolderInfoSentTime() > MAX_TIME_BETWEEN_ACRA_FOLDER_INFO_REPORTS);
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }

  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    // The time is saved before the event is built, so a failure while scanning the folder still
    // counts as this interval's report.
    setLastAcraFolderInfoSentTime(time);
    return Collections.singletonList(this.genAcraFolderInfoEvent(time, userId));
  }

  private long getLastAcraFolderInfoSentTime() {
    if (mLastAcraFolderInfoReport == 0) {
      // Reading the persisted value lets the daily interval hold across new instances; the 0L
      // default makes any time over one day due.
      mLastAcraFolderInfoReport = mAnalyticsPropertyUtil.getValueForKeyAsLong(
          AnalyticsDbProperties.LAST_ACRA_FOLDER_INFO_SENT_TIME,
          0L);
    }
    return mLastAcraFolderInfoReport;
  }

  private void setLastAcraFolderInfoSentTime(long timeSentMs) {
    mLastAcraFolderInfoReport = timeSentMs;
    mAnalyticsPropertyUtil.setValueForKey(
        AnalyticsDbProperties.LAST_ACRA_FOLDER_INFO_SENT_TIME,
        timeSentMs);
  }

  private HoneyAnalyticsEvent genAcraFolderInfoEvent(
      long time,
      String userId) {
    HoneyClientEvent acraFolderInfoEvent = new HoneyClientEvent("acra_folder_info");
    acraFolderInfoEvent.setTime(time);
    acraFolderInfoEvent.setUserId(userId);
    acraFolderInfoEvent.setModule("app");

    // Resolves to a sibling of the files directory: the parent of getFilesDir() joined with
    // "app_acra-reports".
    File acraFolder = new File((new File(mContext.getFilesDir()
        .getParentFile().getPath())), "app_acra-reports");
    long acraFolderSize = 0;
    long ageOfOldestFile = 0;
    File[] filesInAcraFolder = acraFolder.listFiles();
    // The folder may not exist yet.
    if (filesInAcraFolder == null) {
      // listFiles returns null for a missing path or a non-directory; the empty array then yields
      // count 0, size 0 and age 0.
      filesInAcraFolder = new File[0];
    }
    for (File file : filesInAcraFolder) {
      // Only direct entries are summed; subdirectories are not descended into.
      acraFolderSize += file.length();
      // For example, time=10,000 and lastModified=4,000 gives 6,000; a future timestamp gives a
      // negative age that never beats the initial 0.
      long ageOfFile = time - file.lastModified();
      if (ageOfFile > ageOfOldestFile) {
        ageOfOldestFile = ageOfFile;
      }
    }
    acraFolderInfoEvent.addParameter("file_count", filesInAcraFolder.length);
    acraFolderInfoEvent.addParameter("folder_size", acraFolderSize);
    acraFolderInfoEvent.addParameter("age_of_oldest_file", ageOfOldestFile);
    return acraFolderInfoEvent;
  }
}

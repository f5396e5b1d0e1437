/*
 * Keeps its last report time: shouldInsertPeriodicEvent compares a time with it.
 * generatePeriodicEvents moves that time and returns one event built from the current process name
 * and the runtime's memory figures.
 */
package com.facebook.analytics.periodicreporters;

import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.common.process.ProcessUtil;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reports the process it runs in and its Java memory, once an hour.
 */
@Singleton
public class ProcessStatusPeriodicReporter implements IAnalyticsPeriodicEventReporter {
  /**
   * 60 × 60 × 1000 = 3,600,000 ms; after a report at T, the first due time is T + 3,600,001.
   */
  static final long MAX_TIME_BETWEEN_PROCESS_STATUS_REPORTS = 60 * 60 * 1000;
  private static final long BYTES_PER_KB = 1024;

  private final ProcessUtil mProcessUtil;
  private long mLastProcessStatusReport = 0;

  @Inject
  public ProcessStatusPeriodicReporter(ProcessUtil processUtil) {
    mProcessUtil = processUtil;
  }

  @Override
  public boolean shouldInsertPeriodicEvent(long time) {
    return time - mLastProcessStatusReport > MAX_TIME_BETWEEN_PROCESS_STATUS_REPORTS;
  }

  @Override
  public boolean shouldLogAsCoreEvents() {
    return false;
  }

  @Override
  public List<? extends HoneyAnalyticsEvent> generatePeriodicEvents(long time, String userId) {
    mLastProcessStatusReport = time;
    Runtime runtime = Runtime.getRuntime();
    // Used memory is total minus free, reduced with integer division: 67,108,864 − 16,777,216 =
    // 50,331,648 bytes gives 49,152 KB, and any leftover below 1,024 bytes is dropped.
    HoneyClientEvent event = new HoneyClientEvent("process_status")
        .setModule("app")
        .setTime(time)
        .addParameter("process",
            mProcessUtil.getNameOfCurrentProcess().getShortNameForDiagnostics())
        .addParameter("java_max_kb", runtime.maxMemory() / BYTES_PER_KB)
        .addParameter(
            "java_used_kb", (runtime.totalMemory() - runtime.freeMemory()) / BYTES_PER_KB);
    event.setUserId(userId);
    return Collections.singletonList(event);
  }
}

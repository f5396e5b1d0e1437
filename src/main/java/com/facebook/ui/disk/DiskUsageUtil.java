package com.facebook.ui.disk;

import com.facebook.common.file.StatFsHelper;
import com.facebook.debug.log.BLog;

import javax.inject.Inject;

/**
 * Tells whether internal storage has room for what a disk cache wants to keep.
 */
public class DiskUsageUtil {
  private static final Class<?> TAG = DiskUsageUtil.class;

  private final StatFsHelper mStatFsHelper;

  @Inject
  public DiskUsageUtil(StatFsHelper statFsHelper) {
    mStatFsHelper = statFsHelper;
  }

  /**
   * True when fewer than bytesNeeded bytes are free on internal storage (storage that cannot be
   * read counts as full); with logIfLow, that is also logged.
   */
  public boolean testLowDiskSpace(long bytesNeeded, boolean logIfLow) {
    long available =
        mStatFsHelper.getAvailableStorageSpace(StatFsHelper.StorageType.INTERNAL);
    boolean low = available < bytesNeeded;
    if (low && logIfLow) {
      BLog.w(TAG, "Low disk space: %d bytes free, %d wanted", available, bytesNeeded);
    }
    return low;
  }
}

package com.facebook.device.resourcemonitor;

/**
 * Told by ResourceManager on each disk check that finds internal storage below the threshold.
 */
public interface DiskUsageChangedListener {
  void onLowDisk();
}

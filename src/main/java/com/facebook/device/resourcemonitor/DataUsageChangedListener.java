package com.facebook.device.resourcemonitor;

/**
 * Told by ResourceManager when a process's data usage has grown by the configured threshold.
 */
public interface DataUsageChangedListener {
  void onDataUsageChanged(MonitoredProcess process, DataUsageInfo dataUsageInfo);
}

/*
 * Thresholds that ResourceManager compares its memory, disk and data readings against.
 */
package com.facebook.device.resourcemonitor;

public interface ResourceManagerConfig {
  long getDataUsageThreshold();
  long getLowDiskThreshold();
  long getLowMemoryThreshold();
  long getMemoryUsageThrehold();
}

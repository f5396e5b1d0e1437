package com.facebook.device.resourcemonitor;

import com.facebook.common.diagnostics.MemoryInfo;

/**
 * Told by ResourceManager about memory readings: each reading that moved past the usage
 * threshold, and each one that is low on memory.
 */
public interface MemoryUsageChangedListener {
  void onMemoryUsageChanged(MemoryInfo memoryInfo);

  void onLowMemory(MemoryInfo memoryInfo);
}

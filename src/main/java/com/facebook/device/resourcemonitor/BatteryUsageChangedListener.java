package com.facebook.device.resourcemonitor;

/**
 * Told by ResourceManager when the battery usage history is above its threshold.
 */
public interface BatteryUsageChangedListener {
  void onHighBatteryUsage();
}

package com.facebook.device;

import android.net.TrafficStats;

/**
 * Injectable front for {@link TrafficStats}'s byte counters. Each counter is cumulative since
 * boot, or TrafficStats.UNSUPPORTED where the device does not count it.
 */
public class FbTrafficStats {

  /**
   * False when the device keeps no traffic counters at all.
   */
  public boolean isTrafficStatsSupported() {
    return TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED;
  }

  public long getUidRxBytes(int uid) {
    return TrafficStats.getUidRxBytes(uid);
  }

  public long getUidTxBytes(int uid) {
    return TrafficStats.getUidTxBytes(uid);
  }

  public long getTotalRxBytes() {
    return TrafficStats.getTotalRxBytes();
  }

  public long getTotalTxBytes() {
    return TrafficStats.getTotalTxBytes();
  }

  public long getMobileRxBytes() {
    return TrafficStats.getMobileRxBytes();
  }

  public long getMobileTxBytes() {
    return TrafficStats.getMobileTxBytes();
  }
}

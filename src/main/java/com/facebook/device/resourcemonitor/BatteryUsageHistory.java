package com.facebook.device.resourcemonitor;

import com.facebook.common.hardware.BatteryUsageInfo;
import com.facebook.common.time.Clock;
import com.google.common.collect.Lists;

import java.util.LinkedList;

/**
 * The battery readings of the last WINDOW_MS (by the clock's time when each was added). Usage is
 * above threshold when, over readings spanning at least MIN_SPAN_MS, this process used the CPU
 * for more than CPU_SHARE_THRESHOLD of the elapsed time.
 */
public class BatteryUsageHistory {
  private static final long WINDOW_MS = 30 * 60 * 1000L;
  private static final long MIN_SPAN_MS = 10 * 60 * 1000L;
  private static final double CPU_SHARE_THRESHOLD = 0.1;

  private final Clock mClock;
  private final LinkedList<Entry> mEntries = Lists.newLinkedList();

  public BatteryUsageHistory(Clock clock) {
    mClock = clock;
  }

  /**
   * A null reading (none available) is not kept.
   */
  public synchronized void addInfo(BatteryUsageInfo info) {
    long now = mClock.now();
    if (info != null) {
      mEntries.add(new Entry(now, info));
    }
    while (!mEntries.isEmpty() && now - mEntries.getFirst().addedAtMs > WINDOW_MS) {
      mEntries.removeFirst();
    }
  }

  public synchronized boolean isAboveThreshold() {
    if (mEntries.size() < 2) {
      return false;
    }
    BatteryUsageInfo first = mEntries.getFirst().info;
    BatteryUsageInfo last = mEntries.getLast().info;
    long elapsedMs = last.getElapsedRealtimeMs() - first.getElapsedRealtimeMs();
    if (elapsedMs < MIN_SPAN_MS) {
      return false;
    }
    long cpuMs = last.getProcessCpuTimeMs() - first.getProcessCpuTimeMs();
    return cpuMs > elapsedMs * CPU_SHARE_THRESHOLD;
  }

  private static class Entry {
    final long addedAtMs;
    final BatteryUsageInfo info;

    Entry(long addedAtMs, BatteryUsageInfo info) {
      this.addedAtMs = addedAtMs;
      this.info = info;
    }
  }
}

/*
 * Keeps the four byte counters of a data usage reading, each raised by its own synchronized adder
 * and read by its own synchronized getter. The copy constructor takes a snapshot, and subtract
 * gives the growth between two readings, so a listener can be handed the change since an earlier
 * copy.
 */
package com.facebook.device.resourcemonitor;

import com.google.common.base.Objects;

/**
 * Bytes received and sent over wifi and over the cell network.
 */
public class DataUsageInfo {
  private long mWifiReceivedBytes;
  private long mWifiSentBytes;
  private long mCellReceivedBytes;
  private long mCellSentBytes;

  public DataUsageInfo(
      long wifiReceivedBytes,
      long wifiSentBytes,
      long cellReceivedBytes,
      long cellSentBytes) {
    mWifiReceivedBytes = wifiReceivedBytes;
    mWifiSentBytes = wifiSentBytes;
    mCellReceivedBytes = cellReceivedBytes;
    mCellSentBytes = cellSentBytes;
  }

  /**
   * Copy, so later additions to the original do not show in it.
   */
  public DataUsageInfo(DataUsageInfo other) {
    this(
        other.getWifiReceivedBytes(),
        other.getWifiSentBytes(),
        other.getCellReceivedBytes(),
        other.getCellSentBytes());
  }

  /**
   * Synchronized because += is a read followed by a write, and two unsynchronized callers could
   * lose one addition. The amount is not checked, so a negative one lowers the counter.
   */
  public synchronized void addWifiReceived(long bytes) {
    mWifiReceivedBytes += bytes;
  }

  public synchronized void addWifiSent(long bytes) {
    mWifiSentBytes += bytes;
  }

  public synchronized void addCellReceived(long bytes) {
    mCellReceivedBytes += bytes;
  }

  public synchronized void addCellSent(long bytes) {
    mCellSentBytes += bytes;
  }

  public synchronized long getWifiReceivedBytes() {
    return mWifiReceivedBytes;
  }

  public synchronized long getWifiSentBytes() {
    return mWifiSentBytes;
  }

  public synchronized long getCellReceivedBytes() {
    return mCellReceivedBytes;
  }

  public synchronized long getCellSentBytes() {
    return mCellSentBytes;
  }

  /**
   * All four counters added up.
   */
  public synchronized long getTotalBytes() {
    // Read under one lock, so the four values come from the same moment; for example, 100, 20, 300
    // and 5 give 425.
    return mWifiReceivedBytes + mWifiSentBytes + mCellReceivedBytes + mCellSentBytes;
  }

  /**
   * This usage minus an earlier one, counter by counter.
   */
  public synchronized DataUsageInfo subtract(DataUsageInfo other) {
    // Returns a new object and changes neither operand; for example, wifi received of 500 minus
    // 200 gives 300.
    return new DataUsageInfo(
        mWifiReceivedBytes - other.getWifiReceivedBytes(),
        mWifiSentBytes - other.getWifiSentBytes(),
        mCellReceivedBytes - other.getCellReceivedBytes(),
        mCellSentBytes - other.getCellSentBytes());
  }

  @Override
  public synchronized String toString() {
    return Objects.toStringHelper(this)
        .add("wifiReceived", mWifiReceivedBytes)
        .add("wifiSent", mWifiSentBytes)
        .add("cellReceived", mCellReceivedBytes)
        .add("cellSent", mCellSentBytes)
        .toString();
  }
}

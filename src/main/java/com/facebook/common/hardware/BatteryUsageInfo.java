/*
 * Immutable value holding one battery-use sample, with getters, a JSON form and a readable
 * toString. The three numbers are stored as given, with no range checks.
 */
package com.facebook.common.hardware;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Objects;

/**
 * One reading of battery use: the battery level, and the CPU time this process had used, at a
 * given elapsed-realtime.
 */
public class BatteryUsageInfo {
  /**
   * A percentage of the battery's scale, as computed by the caller.
   */
  private final int mBatteryLevelPercent;
  /**
   * CPU time and the elapsed-realtime clock at the moment of the reading, both in milliseconds.
   */
  private final long mProcessCpuTimeMs;
  private final long mElapsedRealtimeMs;

  public BatteryUsageInfo(int batteryLevelPercent, long processCpuTimeMs, long elapsedRealtimeMs) {
    mBatteryLevelPercent = batteryLevelPercent;
    mProcessCpuTimeMs = processCpuTimeMs;
    mElapsedRealtimeMs = elapsedRealtimeMs;
  }

  public int getBatteryLevelPercent() {
    return mBatteryLevelPercent;
  }

  public long getProcessCpuTimeMs() {
    return mProcessCpuTimeMs;
  }

  public long getElapsedRealtimeMs() {
    return mElapsedRealtimeMs;
  }

  /**
   * Builds a flat JSON object, e.g.
   * {"battery_level":80,"process_cpu_time_ms":1200,"elapsed_realtime_ms":56000}.
   */
  public JsonNode asJsonNode() {
    ObjectNode node = JsonNodeFactory.instance.objectNode();
    node.put("battery_level", mBatteryLevelPercent);
    node.put("process_cpu_time_ms", mProcessCpuTimeMs);
    node.put("elapsed_realtime_ms", mElapsedRealtimeMs);
    return node;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("batteryLevelPercent", mBatteryLevelPercent)
        .add("processCpuTimeMs", mProcessCpuTimeMs)
        .add("elapsedRealtimeMs", mElapsedRealtimeMs)
        .toString();
  }
}

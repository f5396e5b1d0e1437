/*
 * Builds a BatteryUsageInfo from the sticky battery broadcast, this process's CPU time and the
 * elapsed-realtime clock.
 */
package com.facebook.common.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Process;
import android.os.SystemClock;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Takes readings of battery use.
 */
public class BatteryUsageManager {
  private final Context mContext;

  @Inject
  public BatteryUsageManager(Context context) {
    // Keeps the application context, so a short-lived context passed in is not retained.
    mContext = context.getApplicationContext();
  }

  /**
   * A reading now, from the last battery broadcast the system kept; null when there is none.
   */
  @Nullable
  public BatteryUsageInfo getBatteryUsageInfo() {
    Intent battery =
        mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    if (battery == null) {
      return null;
    }
    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // -1 marks a missing extra, and a scale of 0 would divide by zero, so either case gives null.
    if (level < 0 || scale <= 0) {
      return null;
    }
    // Integer percent, truncated: e.g. level 57 of scale 200 gives 5700 / 200 = 28.
    return new BatteryUsageInfo(
        level * 100 / scale,
        Process.getElapsedCpuTime(),
        SystemClock.elapsedRealtime());
  }
}

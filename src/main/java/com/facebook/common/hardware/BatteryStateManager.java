/*
 * Maps the sticky battery broadcast, fetched by registering a null receiver, to a ChargeState. A
 * full battery wins over the plug source, any other non-charging status is DISCHARGING, and
 * charging is split by the plug extra.
 */
package com.facebook.common.hardware;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads whether, and from what, the device's battery charges, from the system's last battery
 * broadcast.
 */
public class BatteryStateManager {
  /**
   * How the battery charges.
   */
  public enum ChargeState {
    UNKNOWN,
    DISCHARGING,
    CHARGING_AC,
    CHARGING_USB,
    CHARGING_WIRELESS,
    FULL,
  }

  private final Context mContext;

  public BatteryStateManager(Context context) {
    mContext = context;
  }

  public ChargeState getChargeState() {
    Intent battery =
        mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    // No battery broadcast is held by the system, so nothing can be read.
    if (battery == null) {
      return ChargeState.UNKNOWN;
    }
    int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    if (status == BatteryManager.BATTERY_STATUS_FULL) {
      return ChargeState.FULL;
    } else if (status != BatteryManager.BATTERY_STATUS_CHARGING) {
      // -1 is the default for a missing status extra, so that case reads as UNKNOWN rather than
      // DISCHARGING; e.g. BATTERY_STATUS_NOT_CHARGING gives DISCHARGING.
      return status == -1 ? ChargeState.UNKNOWN : ChargeState.DISCHARGING;
    }
    switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
      case BatteryManager.BATTERY_PLUGGED_AC:
        return ChargeState.CHARGING_AC;
      case BatteryManager.BATTERY_PLUGGED_USB:
        return ChargeState.CHARGING_USB;
      case BatteryManager.BATTERY_PLUGGED_WIRELESS:
        return ChargeState.CHARGING_WIRELESS;
      // Charging with no recognized plug source, including the 0 default for a missing plug extra.
      default:
        return ChargeState.UNKNOWN;
    }
  }
}

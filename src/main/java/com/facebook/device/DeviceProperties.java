package com.facebook.device;

import android.os.Build;

/**
 * Properties of the device the app runs on.
 */
public class DeviceProperties {
  private static final String HONEY_BADGER_DEVICE = "honeybadger";

  /**
   * Whether this is a HoneyBadger device, which ships the launcher with its own shortcuts and
   * search bar; its build names the device so.
   */
  public boolean isHoneyBadger() {
    return HONEY_BADGER_DEVICE.equalsIgnoreCase(Build.DEVICE);
  }
}

/*
 * Answers whether the device's platform API level is at least a given level by comparing
 * Build.VERSION.SDK_INT with the matching VERSION_CODES constant. Each method is static and
 * independent, so callers can gate version-specific calls without an instance.
 */
package com.facebook.dash.launchables.util;

import android.os.Build;

public class ApiVersionCheckHelper {
  public static boolean isAtLeastApiLevel16() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isAtLeastApiLevel15() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
  }

  public static boolean isAtLeastApiLevel14() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isAtLeastApiLevel13() {
    // HONEYCOMB_MR2 is API level 13, so this returns true on 13 and every later level.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
  }

  public static boolean isAtLeastApiLevel12() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  }

  public static boolean isAtLeastApiLevel11() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }
}

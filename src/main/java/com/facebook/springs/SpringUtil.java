package com.facebook.springs;

/**
 * Arithmetic for mapping spring values onto view properties.
 */
public class SpringUtil {

  private SpringUtil() {
  }

  /**
   * Limits value to [min, max].
   */
  public static double clamp(double value, double min, double max) {
    return Math.min(Math.max(value, min), max);
  }

  /**
   * Maps value linearly from [fromLow, fromHigh] onto [toLow, toHigh], extrapolating outside the
   * range: 0.25 from [0, 1] onto [100, 0] gives 75.
   */
  public static double mapValueFromRangeToRange(
      double value,
      double fromLow,
      double fromHigh,
      double toLow,
      double toHigh) {
    double fraction = (value - fromLow) / (fromHigh - fromLow);
    return toLow + fraction * (toHigh - toLow);
  }
}

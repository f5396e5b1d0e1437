package com.facebook.common.util;

import java.util.Locale;

/**
 * Formatting that gives the same text whatever the device's locale.
 */
public class StringLocaleUtil {
  private StringLocaleUtil() {
  }

  /**
   * String.format in Locale.US, so digits and separators do not follow the device's locale.
   */
  public static String formatStrLocaleSafe(String format, Object... args) {
    return String.format(Locale.US, format, args);
  }
}

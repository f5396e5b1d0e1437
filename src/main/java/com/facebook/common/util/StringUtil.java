/*
 * Null-safe emptiness check, plus a forwarder to StringLocaleUtil's US-locale formatting.
 */
package com.facebook.common.util;

/**
 * String helpers.
 */
public class StringUtil {
  private StringUtil() {
  }

  /**
   * Null counts as empty, as does any zero-length sequence.
   */
  public static boolean isEmptyOrNull(CharSequence str) {
    return str == null || str.length() == 0;
  }

  /**
   * As {@link StringLocaleUtil#formatStrLocaleSafe}.
   */
  public static String formatStrLocaleSafe(String format, Object... args) {
    return StringLocaleUtil.formatStrLocaleSafe(format, args);
  }
}

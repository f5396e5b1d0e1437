package com.facebook.analytics.util;

import java.text.NumberFormat;
import java.util.Locale;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Miscellaneous helpers for formatting timestamps.
 * This class is not thread safe because of the usage of NumberFormat.
 */
@NotThreadSafe
public class HoneyProtocolUtils {

  // A number format with American formatting conventions which does not do grouping and has
  // a maximum fractional digit budget of 3.
  // Setting a maximum of 3 fraction digits results in a 1ms resolution (given that our normalizing factor is 1000).
  private static final NumberFormat sNumberFormat = NumberFormat.getInstance(Locale.US);

  static {
    // Without grouping, 1,234,567 seconds prints as "1234567", not "1,234,567".
    sNumberFormat.setGroupingUsed(false);
    // Three fraction digits of seconds give 1 ms resolution, and extra digits are rounded.
    sNumberFormat.setMaximumFractionDigits(3);
  }

  // Formats a millisecond timestamp as seconds by dividing it by 1k.
  public static synchronized String formatServerTime(long msTimestamp) {
    // Synchronized because the shared NumberFormat is not thread-safe. For example, 1,234,567 ms
    // gives "1234.567" and 1,500 ms gives "1.5".
    return sNumberFormat.format(msTimestamp/1000.);
  }

}

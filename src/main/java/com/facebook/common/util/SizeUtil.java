package com.facebook.common.util;

import android.content.Context;

/**
 * Converts sizes between units.
 */
public class SizeUtil {
  private SizeUtil() {
  }

  /**
   * Density-independent pixels to pixels for the context's display, rounded to the nearest pixel.
   */
  public static int convertDipsToPixels(Context context, float dips) {
    float density = context.getResources().getDisplayMetrics().density;
    return Math.round(dips * density);
  }
}

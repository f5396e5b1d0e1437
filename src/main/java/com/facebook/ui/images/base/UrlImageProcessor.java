package com.facebook.ui.images.base;

import android.graphics.Bitmap;

/**
 * Encapsulates image processing operations (like blurring, or rounding image corners).
 */
public abstract class UrlImageProcessor {
  /**
   * Built with new String, so it is a separate object from the "no-cache" literal. An identity
   * (==) check matches only this instance.
   */
  public static String NO_CACHE = new String("no-cache");

  /**
   * Returns a unique key for this processor.
   */
  public abstract String getCacheKey();

  /**
   * Produces a processed image, given a source bitmap.
   */
  public abstract Bitmap processImage(Bitmap bitmap);
}

/*
 * Supplies a fresh ImageScalingUtil on every get call, with no caching.
 */
package com.facebook.bitmaps;

import com.facebook.inject.AbstractProvider;

public final class ImageScalingUtilAutoProvider extends AbstractProvider<ImageScalingUtil> {
  @Override
  public ImageScalingUtil get() {
    return new ImageScalingUtil();
  }
}

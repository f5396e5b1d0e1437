/*
 * Shrinks a bitmap proportionally so it fits a size limit, and returns the input object itself
 * when it already fits. Each method derives one uniform scale factor and applies it through a
 * Matrix passed to Bitmap.createBitmap with filtering on.
 */
package com.facebook.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import javax.inject.Inject;

public class ImageScalingUtil {

  @Inject
  public ImageScalingUtil() {
  }

  /**
   * Height decides when the sides are equal; e.g. 2000x1000 with max 1000 gives scale 0.5,
   * yielding 1000x500.
   */
  public Bitmap scaleToMaxDimension(Bitmap bitmap, int maxDimension) {
    int nativeHeight = bitmap.getHeight();
    int nativeWidth = bitmap.getWidth();
    // Scale by the larger side; -1 means no scaling is needed.
    float scale = -1f;
    if (nativeWidth > nativeHeight) {
      if (nativeWidth > maxDimension) {
        scale = (float)maxDimension / (float)nativeWidth;
      }
    } else {
      if (nativeHeight > maxDimension) {
        scale = (float)maxDimension / (float)nativeHeight;
      }
    }

    Bitmap scaledBitmap;
    // The -1 sentinel cannot clash with a real factor, which is always a positive ratio.
    if (scale != -1f) {
      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, nativeWidth, nativeHeight, matrix, true);
    } else {
      scaledBitmap = bitmap;
    }

    return scaledBitmap;
  }

  /**
   * E.g. 1200x600 with limits 800x800: only widthScale is set (about 0.667), giving roughly
   * 800x400.
   */
  public Bitmap scaleToMaxWidthAndHeight(Bitmap bitmap, int maxWidth, int maxHeight) {
    int nativeHeight = bitmap.getHeight();
    int nativeWidth = bitmap.getWidth();

    float heightScale = -1f;
    float widthScale = -1f;

    if (nativeWidth > maxWidth) {
      widthScale = (float)maxWidth / (float)nativeWidth;
    }

    if (nativeHeight > maxHeight) {
      heightScale = (float)maxHeight / (float)nativeHeight;
    }

    Bitmap scaledBitmap;
    if (heightScale != -1f || widthScale != -1f) {
      // Use the tighter constraint so both dimensions fit
      float scale;
      if (widthScale == -1f) {
        scale = heightScale;
      } else if (heightScale == -1f) {
        scale = widthScale;
      } else {
        scale = Math.min(widthScale, heightScale);
      }

      Matrix matrix = new Matrix();
      matrix.postScale(scale, scale);
      scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, nativeWidth, nativeHeight, matrix, true);
    } else {
      // The same object is returned here, so callers must not treat the result as a separate copy.
      scaledBitmap = bitmap;
    }

    return scaledBitmap;
  }
}

package com.facebook.ui.images.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A simple interface used to composite downloaded images (in the List of Bitmaps parameter)
 * into a Drawable.
 */
public interface UrlImageCompositor {
  /**
   * The bitmaps arrive in list order, and one Drawable built from all of them is returned.
   */
  Drawable composite(List<Bitmap> bitmaps);
}

package com.facebook.dash.launchables.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.R;

/**
 * Turns icons of any size into the square launchables icon bitmap, app_icon_size wide.
 */
public final class Utilities {
  private Utilities() {
  }

  /**
   * Draws the drawable centred in a new icon bitmap, scaled down or up to fit and keeping its
   * aspect ratio.
   */
  public static Bitmap createIconBitmap(Drawable icon, Context context) {
    final int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    int width = size;
    int height = size;
    final int sourceWidth = icon.getIntrinsicWidth();
    final int sourceHeight = icon.getIntrinsicHeight();
    if (sourceWidth > 0 && sourceHeight > 0) {
      if (sourceWidth > sourceHeight) {
        height = size * sourceHeight / sourceWidth;
      } else {
        width = size * sourceWidth / sourceHeight;
      }
    }
    final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    final Rect oldBounds = new Rect(icon.getBounds());
    final int left = (size - width) / 2;
    final int top = (size - height) / 2;
    icon.setBounds(left, top, left + width, top + height);
    icon.draw(canvas);
    icon.setBounds(oldBounds);
    return bitmap;
  }

  /**
   * Returns the bitmap itself when it already has the icon size.
   */
  public static Bitmap createIconBitmap(Bitmap icon, Context context) {
    final int size = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
    if (icon.getWidth() == size && icon.getHeight() == size) {
      return icon;
    }
    return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
  }
}

/*
 * Wraps a bitmap as a Drawable that scales the whole bitmap into getBounds() with filtering on
 * each draw. Alpha and colour filter go to its single Paint. Its intrinsic size is the bitmap's
 * pixel size.
 */
package com.facebook.dash.launchables.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap into its bounds, with no state, padding or tiling.
 */
public class FastBitmapDrawable extends Drawable {
  private final Bitmap mBitmap;
  private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public FastBitmapDrawable(Bitmap bitmap) {
    mBitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
  }

  @Override
  public int getOpacity() {
    // Reported as translucent whatever the bitmap's pixels are, so the framework never treats it
    // as covering what lies beneath.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
    mPaint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    mPaint.setColorFilter(colorFilter);
  }

  @Override
  public int getIntrinsicWidth() {
    return mBitmap.getWidth();
  }

  @Override
  public int getIntrinsicHeight() {
    return mBitmap.getHeight();
  }

  public Bitmap getBitmap() {
    return mBitmap;
  }
}

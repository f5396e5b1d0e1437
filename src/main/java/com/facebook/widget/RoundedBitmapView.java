/*
 * Draws one bitmap inside the view's padding, cut to rounded corners or a circle by a
 * RoundedViewHelper, scaled by a center or center-crop rule read from XML, and then paints an
 * optional foreground drawable over it. The helper caches a shader paint built from the current
 * bitmap and size. Replacing the bitmap therefore goes through invalidate(), whose override drops
 * that cache so the next onDraw rebuilds it from the new bitmap.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.R;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.inject.FbInjector;

import javax.annotation.Nullable;

public class RoundedBitmapView extends View {

  /**
   *  Scale types only available on rounded corner view.
   */
  private final static int SCALE_TYPE_CENTER = 0;
  private final static int SCALE_TYPE_CENTER_CROP = 1;

  // Default scale to fit the whole image.
  private final static int SCALE_TYPE_DEFAULT = SCALE_TYPE_CENTER;

  // This array maps from the XML scaling attribute to supported ScaleTypes.
  private final static int[] sScaleTypes = {
    SCALE_TYPE_CENTER,
    SCALE_TYPE_CENTER_CROP,
  };

  private final RoundedViewHelper mRoundedViewHelper;

  RoundedViewHelper.ScaleType mScaleType = RoundedViewHelper.ScaleType.NONE;
  private Bitmap mBitmap;
  private AndroidThreadUtil mThreadUtil;
  private Drawable mForeground;

  public RoundedBitmapView(Context context) {
    this(context, null, 0);
  }

  public RoundedBitmapView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedBitmapView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    mThreadUtil = FbInjector.get(context).getInstance(AndroidThreadUtil.class);

    mRoundedViewHelper = new RoundedViewHelper(this);
    mRoundedViewHelper.init(attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.RoundedBitmapView, defStyle, 0);

    mForeground = a.getDrawable(R.styleable.RoundedBitmapView_foregroundDrawable);

    int scaleTypeIndex = a.getInt(R.styleable.RoundedBitmapView_scaling, SCALE_TYPE_DEFAULT);
    // The XML value indexes this table, and with no attribute the default index 0 gives CENTER.
    int scaleType = sScaleTypes[scaleTypeIndex];
    if (scaleType == SCALE_TYPE_CENTER) {
      mScaleType = RoundedViewHelper.ScaleType.CENTER;
    } else if (scaleType == SCALE_TYPE_CENTER_CROP) {
      mScaleType = RoundedViewHelper.ScaleType.CENTER_CROP;
    }

    a.recycle();
  }

  /**
   * Setting the same instance again does nothing. A new bitmap or null forces a redraw: directly
   * on the UI thread, and through postInvalidate from any other thread.
   */
  public void setBitmap(final Bitmap bitmap) {
    if (bitmap != mBitmap) {
      mBitmap = bitmap;
      if (mThreadUtil.isUiThread()) {
        invalidate();
      } else {
        postInvalidate();
      }
    }
  }

  public boolean hasBitmap() {
    return mBitmap != null;
  }

  @Nullable
  public Bitmap getBitmap() {
    return mBitmap;
  }

  /**
   * The null check covers calls made while the superclass constructor runs, before
   * mRoundedViewHelper is assigned. Clearing the helper's cache here is what lets a new bitmap,
   * size or color filter take effect on the next draw.
   */
  public void invalidate() {
    if (mRoundedViewHelper != null) {
      mRoundedViewHelper.invalidate();
    }
    super.invalidate();
  }

  public void setColorFilter(ColorFilter colorFilter) {
    mRoundedViewHelper.setColorFilter(colorFilter);
  }

  public void setOverlayColor(int color) {
    mRoundedViewHelper.setOverlayColor(color);
  }

  public void removeOverlayColor() {
    mRoundedViewHelper.removeOverlayColor();
  }

  public void setOverlayAlpha(int alpha) {
    mRoundedViewHelper.setOverlayAlpha(alpha);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mRoundedViewHelper.drawBitmapRounded(canvas, mBitmap, mScaleType);
    if (mForeground != null) {
      // The bounds span the whole view, padding included, while the bitmap itself stays inside the
      // padding.
      mForeground.setBounds(0, 0, getWidth(), getHeight());
      mForeground.draw(canvas);
    }
  }

}

/*
 * Lays out children like a plain frame layout. When the rounding helper has a radius or circle
 * set, it first draws them into an offscreen bitmap the size of the view and then paints that
 * bitmap through the helper's rounded shape. The offscreen bitmap is created on the first rounded
 * draw and reused between frames. It is recycled when the size changes or the view detaches, and
 * each recycle also drops the helper's cached shader so the shader is rebuilt before the next
 * rounded draw.
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.util.ExceptionUtil;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;

/**
 * A CustomFrameLayout that supports corner rounding
 */
public class RoundedFrameLayout extends CustomFrameLayout {

  private static final Class<?> TAG = RoundedFrameLayout.class;
  private static final String MASKED_FRAME_LAYOUT_OOM = "T2335831:masked_frame_layout_oom";

  private final FbErrorReporter mErrorReporter;
  private final RoundedViewHelper mRoundedViewHelper;
  private Bitmap mWorkingBitmap;

  public RoundedFrameLayout(Context context) {
    this(context, null, 0);
  }

  public RoundedFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    FbInjector injector = getInjector();
    mErrorReporter = injector.getInstance(FbErrorReporter.class);
    mRoundedViewHelper = new RoundedViewHelper(this);
    mRoundedViewHelper.init(attrs, defStyle);
  }

  /**
   * The null check covers invalidate() calls during superclass construction, before the helper
   * field is set.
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
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    resetWorkingBitmap();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // If rounding is enabled (e.g. set a radius other than 0), first
    // render children into a bitmap, and then draw the bitmap rounded onto this canvas.
    // Otherwise render children directly into this canvas.
    if (mRoundedViewHelper.isRoundingEnabled()) {
      Bitmap workingBitmap = tryObtainWorkingBitmap();
      // This is skipped when allocation failed, so the children are not drawn this frame; the next
      // draw retries because the field stays null.
      if (workingBitmap != null) {
        Canvas workingCanvas = new Canvas(workingBitmap);
        // Clears what the previous frame left in the reused bitmap so transparent areas of the
        // children stay transparent.
        workingCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        super.dispatchDraw(workingCanvas);
        // With the default NONE scale, the shader maps the view-sized bitmap one to one onto the
        // view.
        mRoundedViewHelper.drawBitmapRounded(canvas, workingBitmap);
      }
    } else {
      super.dispatchDraw(canvas);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    resetWorkingBitmap();
  }

  /**
   * An OutOfMemoryError that survives the retry is reported as a soft error and logged with the
   * requested size, not rethrown.
   */
  private Bitmap tryObtainWorkingBitmap() {
    if (mWorkingBitmap == null) {
      int width = getWidth();
      int height = getHeight();
      try {
        mWorkingBitmap = createBitmapAndGcIfNecessary(width, height);
      } catch (OutOfMemoryError e) {
        String msg = "RoundedFrameLayout failed to create working bitmap";
        mErrorReporter.softReport(MASKED_FRAME_LAYOUT_OOM, msg);
        BLog.e(TAG, msg + "( width = " + width + ", height = "
            + height + ")\n\n" + ExceptionUtil.getStackTraceString(e));
      }
    }
    return mWorkingBitmap;
  }

  private static Bitmap createBitmapAndGcIfNecessary(int width, int height) {
    Bitmap newBitmap;
    try {
      newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      // Runs one garbage collection and a single retry; a second OutOfMemoryError propagates to
      // tryObtainWorkingBitmap.
      System.gc();
      newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
    return newBitmap;
  }

  private void resetWorkingBitmap() {
    if (mWorkingBitmap != null) {
      mWorkingBitmap.recycle();
      mWorkingBitmap = null;
      mRoundedViewHelper.invalidate();
    }
  }
}

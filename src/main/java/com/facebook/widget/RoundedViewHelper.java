/*
 * Holds one view's rounding settings and paints a bitmap, plus an optional overlay colour, clipped
 * to a rounded rectangle, a circle, or a rectangle with chosen corners left square. init reads the
 * corner flags and radius from XML before any drawing. drawBitmapRounded then caches a shader
 * paint and the padded draw rectangle until invalidate() clears them. Because the cached shader is
 * bound to the bitmap it was built from, a new bitmap or size only shows after invalidate().
 */
package com.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.R;

public class RoundedViewHelper {

  private float mRadius;
  private boolean mIsCircle;
  private boolean mIsTopLeftRounded;
  private boolean mIsTopRightRounded;
  private boolean mIsBottomRightRounded;
  private boolean mIsBottomLeftRounded;

  private Paint mPaint;
  private ColorFilter mColorFilter;
  private Paint mOverlayPaint;
  /**
   * Kept apart from the overlay paint so that an alpha set before any colour still applies once
   * setOverlayColor creates the paint.
   */
  private int mOverlayAlpha = 0xff;
  /**
   * The last scale computed by getBitmapMatrix; the CENTER inset reads it on later draws while the
   * cached paint is reused.
   */
  private float mScale = 1;

  private final View mView;
  private RectF mDrawRect;

  public RoundedViewHelper(View view) {
    mView = view;
  }

  public static enum ScaleType { NONE, CENTER, CENTER_CROP }

  public void init(AttributeSet attrs, int defStyle) {
    Context context = mView.getContext();

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedView, defStyle, 0);

    mIsCircle = a.getBoolean(R.styleable.RoundedView_asCircle, false);
    mIsTopLeftRounded = a.getBoolean(R.styleable.RoundedView_isTopLeftRounded, true);
    mIsTopRightRounded = a.getBoolean(R.styleable.RoundedView_isTopRightRounded, true);
    mIsBottomRightRounded = a.getBoolean(R.styleable.RoundedView_isBottomRightRounded, true);
    mIsBottomLeftRounded = a.getBoolean(R.styleable.RoundedView_isBottomLeftRounded, true);
    mRadius = a.getDimension(R.styleable.RoundedView_cornerRadius, 0);

    a.recycle();

    // A circle takes its radius from the draw rectangle, so an explicit radius or a disabled
    // corner is rejected when the view is inflated.
    if (mIsCircle) {
      if (mRadius > 0) {
        throw new IllegalArgumentException("RoundedView cannot have " +
            "cornerRadius set if it's a circle");
      }
      if (!isRoundedInAllCorners()) {
        throw new IllegalArgumentException("RoundedView doesn't support " +
            "disabling individual rounded corners when it's a circle");
      }
    }
  }

  public void invalidate() {
    mPaint = null;
    mDrawRect = null;
  }

  public boolean isRoundingEnabled() {
    // RoundedFrameLayout uses this to skip the offscreen bitmap when there is nothing to round.
    return mRadius > 0 || mIsCircle;
  }


  public void setOverlayColor(int color) {
    mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mOverlayPaint.setColor(color);
    mOverlayPaint.setAlpha(mOverlayAlpha);
    mView.invalidate();
  }

  public void removeOverlayColor() {
    mOverlayPaint = null;
    mView.invalidate();
  }

  public void setOverlayAlpha(int alpha) {
    mOverlayAlpha = alpha;
    if (mOverlayPaint != null) {
      mOverlayPaint.setAlpha(alpha);
    }
    mView.invalidate();
  }

  public void setColorFilter(ColorFilter colorFilter) {
    mColorFilter = colorFilter;
    mView.invalidate();
  }

  public void drawBitmapRounded(Canvas canvas, Bitmap bitmap) {
    drawBitmapRounded(canvas, bitmap, ScaleType.NONE);
  }

  public void drawBitmapRounded(Canvas canvas, Bitmap bitmap, ScaleType scaleType) {

    // The color filter is captured when the paint is built, so setColorFilter relies on the
    // owner's invalidate() override clearing mPaint.
    if (bitmap != null && mPaint == null) {
      BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

      float paddedWidth = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
      float paddedHeight = mView.getHeight() - mView.getPaddingTop() - mView.getPaddingBottom();

      Matrix matrix = getBitmapMatrix(bitmap, paddedWidth, paddedHeight, scaleType);
      shader.setLocalMatrix(matrix);

      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaint.setShader(shader);
      mPaint.setColorFilter(mColorFilter);
    }

    // For CENTER the rectangle is rebuilt on every draw, because the inset below shrinks it in
    // place.
    if (mDrawRect == null || (bitmap != null && scaleType == ScaleType.CENTER)) {
      mDrawRect = new RectF(
          mView.getPaddingLeft(),
          mView.getPaddingTop(),
          mView.getWidth() - mView.getPaddingRight(),
          mView.getHeight() - mView.getPaddingBottom()
      );
    }

    boolean isRegularDraw = true;
    if (bitmap != null && scaleType == ScaleType.CENTER) {
      // Example: a 200x100 rectangle, a 100x50 bitmap and scale 1 are inset by (200-100)/2 = 50
      // and (100-50)/2 = 25, leaving a centred 100x50 rectangle.
      if (bitmap.getWidth() < mDrawRect.width()) {
        mDrawRect.inset((mDrawRect.width() - bitmap.getWidth() * mScale) / 2 , 0);
        isRegularDraw = false;
      }

      if (bitmap.getHeight() < mDrawRect.height()) {
        mDrawRect.inset(0, (mDrawRect.height() - bitmap.getHeight() * mScale) / 2);
        isRegularDraw = false;
      }
    }

    // Draw bitmap
    if (bitmap != null) {
      drawRect(canvas, isRegularDraw, mPaint);
    }

    // Draw overlay
    if (mOverlayPaint != null) {
      // The overlay uses the same shape as the bitmap and is drawn even when the bitmap is null.
      drawRect(canvas, isRegularDraw, mOverlayPaint);
    }
  }

  private void drawRect(Canvas canvas, boolean isRegularDraw, Paint paint) {
    if (!isRegularDraw) {
      // The draw rect was shrunk to the bitmap, so draw it without corner handling
      canvas.drawRect(mDrawRect, paint);
    } else {
      float l = mDrawRect.left;
      float r = mDrawRect.right;
      float t = mDrawRect.top;
      float b = mDrawRect.bottom;

      if (mIsCircle) {
        float cx = mDrawRect.centerX();
        float cy = mDrawRect.centerY();
        // The circle fits the shorter side, so a 200x100 rectangle gives radius 50 at its centre.
        float radius = Math.min(.5f * mDrawRect.width(), .5f * mDrawRect.height());
        canvas.drawCircle(cx, cy, radius, paint);
      } else {
        if (isRoundedInAllCorners()) {
          canvas.drawRoundRect(mDrawRect, mRadius, mRadius, paint);
        } else {
          // There are some corners that are not supposed to be rounded
          // The following code constructs the path with appropriate corners rounded
          Path maskPath = new Path();

          // Create a Path that contains rounded rectangle and square with appropriate
          // positions as rounded corners
          maskPath.addRoundRect(mDrawRect, mRadius, mRadius, Path.Direction.CW);

          // Each square corner is a 2*radius square laid over a rounded corner; for example,
          // radius 8 gives a 16x16 square. All shapes run clockwise under the default winding
          // fill, so their union squares off that corner.
          float diameter = 2 * mRadius;

          if(!mIsTopLeftRounded) {
            maskPath.addRect(l, t, l + diameter, t + diameter, Path.Direction.CW);
          }
          if(!mIsTopRightRounded) {
            maskPath.addRect(r - diameter, t, r, t + diameter, Path.Direction.CW);
          }
          if(!mIsBottomRightRounded) {
            maskPath.addRect(r - diameter, b - diameter, r, b, Path.Direction.CW);
          }
          if(!mIsBottomLeftRounded) {
            maskPath.addRect(l, b - diameter, l + diameter, b, Path.Direction.CW);
          }

          canvas.drawPath(maskPath, paint);
        }
      }

    }
  }

  /**
   * Maps bitmap pixels to view coordinates for the shader. NONE leaves the identity matrix, so the
   * bitmap draws at its own size from the canvas origin.
   */
  private Matrix getBitmapMatrix(Bitmap bitmap, float width, float height, ScaleType scaleType) {
    Matrix matrix = new Matrix();
    switch (scaleType) {
      case CENTER_CROP:
        // Example: a 200x100 area and a 100x100 bitmap give scale max(2, 1) = 2 and offsets 0 and
        // (100-200)/2 = -50, so the width fills and the overflow in height is split evenly.
        float scaleForCenterCrop = Math.max(
            width / bitmap.getWidth(),
            height / bitmap.getHeight());

        // Sets a scale on both axis.
        mScale = scaleForCenterCrop;
        matrix.preScale(mScale, mScale);
        matrix.postTranslate(
            (width - bitmap.getWidth() * mScale) / 2,
            (height - bitmap.getHeight() * mScale) / 2);
        break;

      case CENTER:
        float widthRatio = width / bitmap.getWidth();
        float heightRatio = height / bitmap.getHeight();
        // The scale is capped at 1, so small bitmaps are never enlarged. For example, a 100x100
        // area and a 200x50 bitmap give min(1, 0.5, 2) = 0.5 and offsets 0 and 37.5.
        float scaleForCenter = Math.min(1f, Math.min(widthRatio, heightRatio));

        // Sets a scale on both axis.
        mScale = scaleForCenter;
        matrix.postTranslate(
            (width - bitmap.getWidth() * mScale) / 2,
            (height - bitmap.getHeight() * mScale) / 2);
        // preScale multiplies on the right, so scaling is still applied before the translation,
        // the same order as CENTER_CROP.
        matrix.preScale(mScale, mScale);
        break;

      default:
        break;
    }

    return matrix;
  }


  private boolean isRoundedInAllCorners() {
    return mIsTopLeftRounded
        && mIsTopRightRounded
        && mIsBottomRightRounded
        && mIsBottomLeftRounded;
  }
}

package com.facebook.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws a profile picture inline in text, falling back to the default drawable resource whenever
 * no picture has been set.
 */
public class ProfilePictureSpan extends DynamicDrawableSpan {
  private static final int FULL_OPACITY = 0xFF;

  private final Context mContext;
  private final int mDefaultPicId;
  private final int mProfilePicHeight;
  private final int mProfilePicWidth;
  private final int mShadowMargin;
  private final int mPictureMarginLeft;
  private final int mPictureMarginTop;

  private Drawable mProfilePicDrawable;

  public ProfilePictureSpan(Context context,
      int defaultPicId,
      int profilePicHeight,
      int profilePicWidth,
      int shadowMargin,
      int pictureMarginLeft,
      int pictureMarginTop) {
    mContext = context;
    mDefaultPicId = defaultPicId;
    mProfilePicHeight = profilePicHeight;
    mProfilePicWidth = profilePicWidth;
    mShadowMargin = shadowMargin;
    mPictureMarginLeft = pictureMarginLeft;
    mPictureMarginTop = pictureMarginTop;
    // Loads the default picture up front so getDrawable, draw and setAlpha always have a drawable.
    setupDefaultDrawable();
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
      int bottom, Paint paint) {
    Drawable drawable = getDrawable();
    canvas.save();

    // The parent TextView will use alignment property. We need to mimic this behavior to get
    // the appropriate bounds for drawing.
    int xPos = (int) (x - mShadowMargin);
    // The drawable's bounds already include twice the shadow margin, so with bottom 100, height 40
    // and margin 2 the picture starts at 100 - 44 - 4 = 52.
    int yPos = bottom - drawable.getBounds().bottom - (2 * mShadowMargin);

    // Position the image from the left of the span exterior bounds
    canvas.translate(xPos + mPictureMarginLeft, yPos + mPictureMarginTop);
    drawable.draw(canvas);
    canvas.restore();
  }

  @Override
  public Drawable getDrawable() {
    return mProfilePicDrawable;
  }

  /**
   * Passing null restores the default picture; it does not clear the span.
   */
  public void setProfilePicDrawable(Drawable drawableImage) {
    if (drawableImage != null) {
      mProfilePicDrawable = drawableImage;
      setupDrawableBounds();
    } else {
      setupDefaultDrawable();
    }
  }

  public void setAlpha(float alpha) {
    // Alpha is a 0..1 fraction; the cast truncates, so 0.5 becomes 127.
    mProfilePicDrawable.setAlpha((int)(FULL_OPACITY * alpha));
  }

  private void setupDefaultDrawable() {
    mProfilePicDrawable = mContext.getResources().getDrawable(mDefaultPicId);
    setupDrawableBounds();
  }

  private void setupDrawableBounds() {
    // The bounds of the drawable need to include the 'shadow margin' so that when the image is
    // drawn the actual profile picture will have the appropriate size and position.
    mProfilePicDrawable.setBounds(0,
        0,
        mProfilePicWidth + (2 * mShadowMargin),
        mProfilePicHeight + (2 * mShadowMargin));
  }
}

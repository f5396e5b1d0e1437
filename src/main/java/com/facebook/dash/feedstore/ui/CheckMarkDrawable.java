/*
 * Draws a filled circle with a check mark cut out of it, sized and coloured by a spring. Pressed
 * and checked changes arrive through setState, fed from the host view's drawable state, or through
 * setChecked. A checked change records the current paint colour and drives the spring toward 1 for
 * checked or 0 for unchecked. Each spring update scales the shape between 0.8 and 1 of the
 * available size and blends the colour toward the target for the current pressed and checked
 * state. While the spring rests, the paint snaps to one of four fixed colours, and every visual
 * change requests a redraw through the RedrawCallback.
 */
package com.facebook.dash.feedstore.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.google.common.collect.Sets;

import java.util.HashSet;

/**
 * A ToggleButton drawable with a check mark inside a circle, animated with springs.
 */
public class CheckMarkDrawable extends Drawable {

  /**
   * Set by the host view and called after each size or colour change so the host can invalidate.
   */
  public interface RedrawCallback {
    public void requestRedraw();
  }

  /**
   * CheckPath defines the shape of the check within specified bounds.
   */
  private class CheckPath extends Path {

    /**
     * These start at -1 so the first constructPath always builds the path. Afterwards mSize holds
     * the computed pixel size, not the fraction passed in.
     */
    private float mViewWidth = -1;
    private float mViewHeight = -1;
    private float mSize = -1;

    CheckPath(float viewWidth, float viewHeight, float size) {
      constructPath(viewWidth, viewHeight, size);
    }

    /**
     * Rebuilds only when an input differs from the stored values. It reads the outer mMaxSize,
     * which is why this is a non-static inner class.
     */
    private void constructPath(float viewWidth, float viewHeight, float size) {
      if (mViewWidth != viewWidth || mViewHeight != viewHeight || mSize != size) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;

        // Constrain the size of the check. This also controls the size of the
        // surrounding circle.
        float maxSize = Math.min(mViewWidth, mViewHeight);
        // An mMaxSize of -1 means no cap beyond the shorter side of the bounds.
        if (mMaxSize != -1) {
          maxSize = Math.min(mMaxSize, maxSize);
        }
        // Constrain the final check size given the minimum and maximum bounds.
        mSize = Math.max(0.0f, Math.min(1.0f, size)) * maxSize;

        // Clears the old circle and check before new ones are added; without it, each rebuild
        // would stack shapes on top of the last.
        reset();

        // Outer check circle.
        float inset = 1;
        // The 1 pixel inset keeps the circle's edge inside the square; a 60 pixel size gives a
        // radius of 29.
        float radius = (mSize/2.0f) - inset;
        addCircle(viewWidth / 2.0f, viewHeight / 2.0f, radius , Path.Direction.CW);

        // The check is a six-point polygon on a 54-unit grid, scaled by iSize and centred in the
        // view. For a 54 by 54 view at full size, both offsets are 0 and the first point lands at
        // 11,28.
        float iSize = mSize;
        float xOffset = (viewWidth - iSize) / 2.0f;
        float yOffset = (viewHeight - iSize) / 2.0f;
        moveTo(xOffset + iSize * (11/54.0f), yOffset + iSize * (28/54.0f));
        lineTo(xOffset + iSize * (17/54.0f), yOffset + iSize * (22/54.0f));
        lineTo(xOffset + iSize * (25/54.0f), yOffset + iSize * (30/54.0f));
        lineTo(xOffset + iSize * (39/54.0f), yOffset + iSize * (16/54.0f));
        lineTo(xOffset + iSize * (45/54.0f), yOffset + iSize * (22/54.0f));
        lineTo(xOffset + iSize * (25/54.0f), yOffset + iSize * (42/54.0f));
        close();
        // The check lies inside the circle, so even-odd filling leaves it unfilled and it shows as
        // a hole in a solid disc.
        setFillType(FillType.EVEN_ODD);
      }
    }
  }

  /**
   * The shape runs from 0.8 of its full size when the spring is at 0 to full size at 1.
   */
  private static final float CHECK_ON_SCALE_FACTOR = 1f;
  private static final float CHECK_OFF_SCALE_FACTOR = 0.8f;
  private static final SpringConfig SPRING_CONFIG = SpringConfig.fromQcTensionAndFriction(40.0, 7.0);

  private Paint mPaint;
  private Spring mSpring;
  /**
   * Current scale fraction, set from the spring value on each update and passed to the path when
   * drawing.
   */
  private float mCheckMarkSize = CHECK_ON_SCALE_FACTOR;
  private int mMaxSize = -1;
  /**
   * Created on the first draw and rebuilt in place afterwards.
   */
  private CheckPath mCheckPath = null;
  private boolean mIsChecked;
  private boolean mIsPressed = false;
  private int mCheckOnColour = Color.rgb(115, 190, 115);
  private int mCheckOffColour = Color.rgb(115, 115, 115);
  private int mPressedCheckOnColour = Color.argb(64, 115, 190, 115);
  private int mPressedCheckOffColour = Color.argb(64, 115, 115, 115);
  /**
   * Paint colour at the moment the last checked change began; the spring blends away from it.
   */
  private int mStartColour;
  private RedrawCallback mRedrawCallback = null;

  /**
   * The spring starts at rest at 0 with overshoot allowed. resetColour then sets the unchecked,
   * unpressed colour from the default fields, because the colour setters run later and do not
   * touch the paint.
   */
  public CheckMarkDrawable(SpringSystem springSystem, int maxSize) {
    mMaxSize = maxSize;
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mSpring = springSystem
        .createSpring()
        .setSpringConfig(SPRING_CONFIG)
        .setEndValue(0.0)
        .setCurrentValue(0.0)
        .setAtRest()
        .setOvershootClampingEnabled(false)
        .addListener(new SpringListener());
    resetColour();
  }

  private CheckPath getCheckPath(float width, float height, float size) {
    if (mCheckPath == null) {
      mCheckPath = new CheckPath(width, height, size);
    } else {
      mCheckPath.constructPath(width, height, size);
    }
    return mCheckPath;
  }

  /**
   * Compares the old state, read with getState before super.setState replaces it, against the new
   * one. It reacts only to edges, when pressed or checked is gained or lost, so repeating a state
   * or listing a flag twice triggers nothing.
   */
  @Override
  public boolean setState(int[] stateSet) {
    HashSet<Integer> currentStateSet = Sets.newHashSet();
    int[] currentState = this.getState();
    for (int val : currentState) {
      currentStateSet.add(val);
    }
    HashSet<Integer> newStateSet = Sets.newHashSet();
    for (int val : stateSet) {
      newStateSet.add(val);
    }
    if (!currentStateSet.contains(android.R.attr.state_pressed) && newStateSet.contains(android.R.attr.state_pressed)) {
      onPressed();
    } else if (currentStateSet.contains(android.R.attr.state_pressed) && !newStateSet.contains(android.R.attr.state_pressed)) {
      onUnpressed();
    }
    if (!currentStateSet.contains(android.R.attr.state_checked) && newStateSet.contains(android.R.attr.state_checked)) {
      onChecked();
    } else if (currentStateSet.contains(android.R.attr.state_checked) && !newStateSet.contains(android.R.attr.state_checked)) {
      onUnchecked();
    }
    return super.setState(stateSet);
  }

  private void onPressed() {
    mIsPressed = true;
    resetColour();
  }

  private void onUnpressed() {
    mIsPressed = false;
    resetColour();
  }

  /**
   * If the spring rests, it is first put at 0 so the animation covers the full range.
   * Mid-animation it reverses from wherever it is, so a quick second tap does not jump.
   */
  private void onChecked() {
    mIsChecked = true;
    mStartColour = mPaint.getColor();
    if (mSpring.isAtRest()) {
      mSpring.setCurrentValue(0.0);
    }
    mSpring.setEndValue(1.0);
    requestRedraw();
  }

  /**
   * Mirror of onChecked, running the spring from 1 down to 0.
   */
  private void onUnchecked() {
    mIsChecked = false;
    mStartColour = mPaint.getColor();
    if (mSpring.isAtRest()) {
      mSpring.setCurrentValue(1.0);
    }
    mSpring.setEndValue(0.0);
    requestRedraw();
  }

  /**
   * Unlike setState, this calls the handler even when the state has not changed. With the spring
   * resting, that restarts the animation from its far end.
   */
  public void setChecked(boolean isChecked) {
    if (isChecked) {
      onChecked();
    } else {
      onUnchecked();
    }
  }

  /**
   * The colour setters only store values; the paint picks them up on the next resetColour or
   * spring update.
   */
  public void setCheckOnColour(int checkOnColour) {
    mCheckOnColour = checkOnColour;
  }

  public void setCheckOffColour(int checkOffColour) {
    mCheckOffColour = checkOffColour;
  }

  public void setPressedCheckOnColour(int pressedCheckOnColour) {
    mPressedCheckOnColour = pressedCheckOnColour;
  }

  public void setPressedCheckOffColour(int pressedCheckOffColour) {
    mPressedCheckOffColour = pressedCheckOffColour;
  }

  /**
   * Returning true lets the host view pass its state on to setState.
   */
  @Override
  public boolean isStateful() {
    return true;
  }

  @Override
  public void draw(Canvas canvas) {
    // Only the width and height of the bounds are used, so the shape is laid out from the canvas
    // origin.
    canvas.drawPath(getCheckPath(getBounds().width(), getBounds().height(), mCheckMarkSize), mPaint);
  }

  @Override
  public void setAlpha(int alpha) {
    // Do nothing
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // Do nothing
  }

  @Override
  public int getOpacity() {
    // Translucent because the edges are antialiased and the default pressed colours have alpha 64.
    return PixelFormat.TRANSLUCENT;
  }

  public void setDrawCallback(RedrawCallback redrawCallback) {
    mRedrawCallback = redrawCallback;
  }

  private void requestRedraw() {
    if (mRedrawCallback != null) {
      mRedrawCallback.requestRedraw();
    }
  }

  /**
   * Blends each ARGB channel linearly and clamps it to 0 to 255, since the spring may overshoot
   * and push progress past 0 or 1. For example, alpha from 64 to 255 at progress 1.5 gives 350,
   * which is clamped to 255; rgb(115,115,115) to rgb(115,190,115) at 0.5 gives green 152 after
   * truncation.
   */
  private static int getIntermediateColour(int startColour, int endColour, float progress) {
    float aStart = Color.alpha(startColour);
    float rStart = Color.red(startColour);
    float gStart = Color.green(startColour);
    float bStart = Color.blue(startColour);
    float aEnd = Color.alpha(endColour);
    float rEnd = Color.red(endColour);
    float gEnd = Color.green(endColour);
    float bEnd = Color.blue(endColour);

    int a = (int) ((aEnd - aStart) * progress + aStart);
    int r = (int) ((rEnd - rStart) * progress + rStart);
    int g = (int) ((gEnd - gStart) * progress + gStart);
    int b = (int) ((bEnd - bStart) * progress + bStart);

    a = Math.max(0, Math.min(255, a));
    r = Math.max(0, Math.min(255, r));
    g = Math.max(0, Math.min(255, g));
    b = Math.max(0, Math.min(255, b));

    return Color.argb(a, r, g, b);
  }

  /**
   * Acts only while the spring rests. During an animation the listener sets the colour each frame,
   * and onSpringAtRest calls back here to settle on the exact colour. A pressed change
   * mid-animation is picked up by the next frame's target.
   */
  private void resetColour() {
    if (mSpring.isAtRest()) {
      if (mIsChecked) {
        if (mIsPressed) {
          mPaint.setColor(mPressedCheckOnColour);
        } else {
          mPaint.setColor(mCheckOnColour);
        }
      } else {
        if (mIsPressed) {
          mPaint.setColor(mPressedCheckOffColour);
        } else {
          mPaint.setColor(mCheckOffColour);
        }
      }
      requestRedraw();
    }
  }

  private class SpringListener extends SimpleSpringListener {

    @Override
    public void onSpringUpdate(Spring spring) {
      // val runs from 0 to 1 when checking and from 1 to 0 when unchecking, and may overshoot
      // either end. A val of 0.5 gives a check mark size of 0.9.
      float val = (float)spring.getCurrentValue();

      // Update the current check mark size.
      mCheckMarkSize = CHECK_OFF_SCALE_FACTOR + (CHECK_ON_SCALE_FACTOR - CHECK_OFF_SCALE_FACTOR) * val;

      // Update the current colour, depending on pressed and checked state.
      if (mIsChecked) {
        // While checking, val is the blend progress away from mStartColour.
        int targetColour = mIsPressed ? mPressedCheckOnColour : mCheckOnColour;
        mPaint.setColor(getIntermediateColour(mStartColour, targetColour, val));
      } else {
        int targetColour = mIsPressed ? mPressedCheckOffColour : mCheckOffColour;
        // While unchecking, the spring falls from 1, so 1 - val still gives progress rising from 0
        // toward 1.
        mPaint.setColor(getIntermediateColour(mStartColour, targetColour, 1 - val));
      }
      requestRedraw();
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      // Snaps to the exact colour for the final pressed and checked state.
      resetColour();
    }

  }

}

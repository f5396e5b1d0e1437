/*
 * Animates one margin of a view from a start to an end pixel value with the base class's spring.
 * animateMargin records the margin and the range, places the spring at the start with the stored
 * start velocity, then sets the end so the spring moves. Each update writes the truncated value
 * into the chosen margin, and the view is in a hardware layer while moving.
 */
package com.facebook.dash.launchables.util;

import android.content.Context;
import android.view.View;

import com.facebook.ui.animations.MarginObjectAnimatorObject;

public class MarginAnimatorViewDelegate extends SpringViewDelegate {
  public static enum MarginType {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
  }

  private MarginObjectAnimatorObject mMarginObjectAnimatorObject;
  private int mStart;
  private int mEnd;
  private MarginType mMarginType;

  public MarginAnimatorViewDelegate(Context context, View view) {
    super(context, view);
    mMarginObjectAnimatorObject = new MarginObjectAnimatorObject(view);
  }

  public void animateMargin(int start, int end, MarginType marginType) {
    mStart = start;
    mEnd = end;
    mMarginType = marginType;

    // Must run before setEndValue so the spring sits at start and at rest first; otherwise it
    // would move on from wherever it last stopped.
    resetSpring();

    mSpring.setEndValue(mEnd);
  }

  private void resetSpring() {
    mSpring.setCurrentValue(mStart);
    mSpring.setVelocity(mStartVelocity);
    mSpring.setAtRest();
  }

  @Override
  protected void onStart(double currentValue) {
    mAnimationUtil.renderInHardwareLayer(mView);
  }

  @Override
  protected void onEnd(double currentValue) {
    mAnimationUtil.removeFromHardwareLayer(mView);
    // Clearing the margin type turns later updates into no-ops until animateMargin is called
    // again.
    mMarginType = null;
  }

  @Override
  protected void onUpdate(double currentValue) {
    if (mMarginType == null) {
      return;
    }

    switch (mMarginType) {
    case LEFT:
      // The int cast truncates toward zero; for example, 12.9 becomes a 12 pixel margin.
      mMarginObjectAnimatorObject.setLeftMargin((int) currentValue);
      break;
    case TOP:
      mMarginObjectAnimatorObject.setTopMargin((int) currentValue);
      break;
    case RIGHT:
      mMarginObjectAnimatorObject.setRightMargin((int) currentValue);
      break;
    case BOTTOM:
      mMarginObjectAnimatorObject.setBottomMargin((int) currentValue);
      break;
    default:
      break;
    }
  }
}

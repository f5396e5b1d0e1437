/*
 * Animates a view's X or Y translation from a start to an end value with the base class's spring.
 * translate records the axis and range, resets the spring to the start with the stored start
 * velocity, and sets the end so it moves. Each update writes the value to the chosen translation,
 * and the view is in a hardware layer while moving.
 */
package com.facebook.dash.launchables.util;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class TranslateViewDelegate extends SpringViewDelegate {
  public static enum TranslateAxis {
    TRANSLATE_X,
    TRANSLATE_Y
  }

  private float mStart;
  private float mEnd;
  private TranslateAxis mTranslateAxis;

  public TranslateViewDelegate(Context context, View view) {
    super(context, view);
  }

  public void translate(float start, float end, TranslateAxis axis) {
    mStart = start;
    mEnd = end;
    mTranslateAxis = axis;

    // Puts the spring at start and at rest before the end is set, so the move begins at start
    // rather than where the last one stopped.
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
    // Clearing the axis turns updates into no-ops until the next translate call.
    mTranslateAxis = null;
  }

  @Override
  protected void onUpdate(double currentValue) {
    if (mTranslateAxis == null) {
      return;
    }

    switch (mTranslateAxis) {
    case TRANSLATE_X:
      ViewHelper.setTranslationX(mView, (float) currentValue);
      break;
    case TRANSLATE_Y:
      ViewHelper.setTranslationY(mView, (float) currentValue);
      break;
    default:
      break;
    }
  }
}

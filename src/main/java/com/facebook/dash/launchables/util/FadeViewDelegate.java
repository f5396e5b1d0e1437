/*
 * Fades a view in and out by driving its alpha with the base class's spring, where 1 is opaque and
 * 0 is hidden. Each fade first resyncs the spring to the view's current alpha. While the spring
 * moves, its callbacks keep the view visible and in a hardware layer. After a fade that ends at 0,
 * the view gets the chosen hidden visibility.
 */
package com.facebook.dash.launchables.util;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class FadeViewDelegate extends SpringViewDelegate {
  /**
   * Visibility applied when alpha reaches 0; INVISIBLE unless another value is passed to the
   * three-argument constructor.
   */
  private final int mFadeOutVisibility;

  public FadeViewDelegate(Context context, View view) {
    this(context, view, View.INVISIBLE);
  }

  public FadeViewDelegate(Context context, View view, int fadeOutVisibility) {
    super(context, view);
    mFadeOutVisibility = fadeOutVisibility;
  }

  public void fadeIn() {
    resetSpring();
    mSpring.setEndValue(1);
  }

  public void fadeOut() {
    resetSpring();
    mSpring.setEndValue(0);
  }

  public void setAlpha(float alpha) {
    // Jumps without animating: the spring is placed at alpha and put at rest, so a later fade
    // starts from this value.
    mSpring.setCurrentValue(alpha).setAtRest();
    if (alpha > 0) {
      mView.setVisibility(View.VISIBLE);
    } else {
      mView.setVisibility(mFadeOutVisibility);
    }
  }

  /**
   * Reset the spring and calculate the current value based on view visibility.
   */
  private void resetSpring() {
    // A view that is not VISIBLE counts as alpha 0 even if its alpha property is higher, so fadeIn
    // on a hidden view starts from fully transparent.
    mSpring.setCurrentValue((mView.getVisibility() == View.VISIBLE) ? ViewHelper.getAlpha(mView) : 0);
    mSpring.setAtRest();
  }

  @Override
  protected void onStart(double currentValue) {
    mView.setVisibility(View.VISIBLE);
    mAnimationUtil.renderInHardwareLayer(mView);
  }

  @Override
  protected void onEnd(double currentValue) {
    mAnimationUtil.removeFromHardwareLayer(mView);
    // Visibility changes only when the spring rests at exactly 0; a fadeIn that ends at 1 leaves
    // the view VISIBLE.
    if (Double.compare(currentValue, 0) == 0) {
      mView.setVisibility(mFadeOutVisibility);
    }
  }

  @Override
  protected void onUpdate(double currentValue) {
    // Clamps to 0..1 because a spring can overshoot its end value; for example, 1.08 is drawn as
    // 1.
    ViewHelper.setAlpha(mView, (float) Math.min(Math.max(currentValue, 0), 1.0));
  }
}

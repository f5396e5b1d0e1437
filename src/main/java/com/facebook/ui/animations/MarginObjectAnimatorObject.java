/*
 * Exposes each of a view's four margins as an int getter/setter pair named after the property, and
 * annotations keep these accessors from being stripped. Every setter writes one field of the
 * view's current layout params, hands them back to the view and requests a relayout, so the new
 * margin shows on the next layout pass. The view's layout params must be MarginLayoutParams, or
 * each cast throws ClassCastException.
 */
package com.facebook.ui.animations;

import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.proguard.annotations.KeepGettersAndSetters;

/**
 * Provide getters and setters for animating margin values on a given View.
 */
@KeepGettersAndSetters
public class MarginObjectAnimatorObject {
  /**
   * Must be non-null, since every accessor dereferences it without a check.
   */
  View mView;

  public MarginObjectAnimatorObject(View view) {
    mView = view;
  }

  @DoNotStrip
  public int getLeftMargin() {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    return margin.leftMargin;
  }

  @DoNotStrip
  public void setLeftMargin(int val) {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    margin.leftMargin = val;
    // Changing the field alone does not tell the view anything, so the params are passed back
    // before the relayout is scheduled.
    mView.setLayoutParams(margin);
    mView.requestLayout();
  }

  @DoNotStrip
  public int getTopMargin() {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    return margin.topMargin;
  }

  @DoNotStrip
  public void setTopMargin(int val) {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    margin.topMargin = val;
    mView.setLayoutParams(margin);
    mView.requestLayout();
  }

  @DoNotStrip
  public int getRightMargin() {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    return margin.rightMargin;
  }

  @DoNotStrip
  public void setRightMargin(int val) {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    margin.rightMargin = val;
    mView.setLayoutParams(margin);
    mView.requestLayout();
  }

  @DoNotStrip
  public int getBottomMargin() {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    return margin.bottomMargin;
  }

  @DoNotStrip
  public void setBottomMargin(int val) {
    MarginLayoutParams margin = (MarginLayoutParams) mView.getLayoutParams();
    margin.bottomMargin = val;
    mView.setLayoutParams(margin);
    mView.requestLayout();
  }
}

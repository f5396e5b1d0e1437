/*
 * Gives one view a single set of scale, pivot, position, translation, alpha and rotation
 * accessors. Each call checks the library's static NEEDS_PROXY flag and goes either to the View's
 * own property methods or to an AnimatorProxy that applies the values as an animation on the view.
 * The flag is fixed for the process, so every call takes the same branch.
 */
package com.facebook.widget;

import android.view.View;

import com.facebook.proguard.annotations.KeepGettersAndSetters;
import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Wraps the positioning, scaling, rotation and alpha properties of a view. On platforms where
 * the View itself lacks these methods, the calls go through a Nineoldandroids AnimatorProxy
 * instead, so callers don't need to use these methods directly.
 */
@KeepGettersAndSetters
public class ViewTransform implements PositionableView {
  
  public ViewTransform(View view) {
    mView = view;
    // The view is wrapped only when needed, so mProxy stays null otherwise; every method below
    // reads mProxy only in the NEEDS_PROXY branch.
    if (AnimatorProxy.NEEDS_PROXY) {
      mProxy = AnimatorProxy.wrap(view);
    }
  }
  
  public void setVisibility(int visibility) {
    if (AnimatorProxy.NEEDS_PROXY) {
      // When the proxy is used, its animation is not cleared by
      // view.setVisibility(GONE or INVISIBLE), so clear it manually here and
      // re-attach it when the view becomes visible.
      if (visibility == View.GONE || visibility == View.INVISIBLE) {
        mView.clearAnimation();
      } else if (visibility == View.VISIBLE) {
        // The proxy keeps its own copy of the values, so re-attaching it restores the transform
        // the view had before it was hidden.
        mView.setAnimation(mProxy);
      }
    }

    // Visibility itself is set on the view in every case, with or without a proxy.
    mView.setVisibility(visibility);
  }

  public void setScaleX(float scaleX) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setScaleX(scaleX);
    } else {
      mProxy.setScaleX(scaleX);
    }
  }

  public void setScaleY(float scaleY) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setScaleY(scaleY);
    } else {
      mProxy.setScaleY(scaleY);
    }
  }

  public float getScaleX() {
    // Getters read from the same backend the setters write to, so on proxied platforms they return
    // the proxy's stored values rather than the view's.
    return !AnimatorProxy.NEEDS_PROXY ? mView.getScaleX() : mProxy.getScaleX();
  }

  public float getScaleY() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getScaleY() : mProxy.getScaleY();
  }

  public void setPivotX(float pivotX) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setPivotX(pivotX);
    } else {
      mProxy.setPivotX(pivotX);
    }
  }

  public void setPivotY(float pivotY) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setPivotY(pivotY);
    } else {
      mProxy.setPivotY(pivotY);
    }
  }

  public float getPivotX() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getPivotX() : mProxy.getPivotX();
  }

  public float getPivotY() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getPivotY() : mProxy.getPivotY();
  }

  /**
   * X and Y are absolute positions: on the direct path View derives the translation from them,
   * leaving the layout position unchanged.
   */
  public void setX(float x) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setX(x);
    } else {
      mProxy.setX(x);
    }
  }

  public void setY(float y) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setY(y);
    } else {
      mProxy.setY(y);
    }
  }

  public float getX() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getX() : mProxy.getX();
  }
  
  public float getY() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getY() : mProxy.getY();
  }

  public float getTranslationX() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getTranslationX() : mProxy.getTranslationX();
  }

  public float getTranslationY() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getTranslationY() : mProxy.getTranslationY();
  }

  public void setTranslationX(float translationX) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setTranslationX(translationX);
    } else {
      mProxy.setTranslationX(translationX);
    }
  }

  public void setTranslationY(float translationY) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setTranslationY(translationY);
    } else {
      mProxy.setTranslationY(translationY);
    }
  }

  /**
   * On the proxy path, alpha is applied through the animation's transformation rather than View's
   * own alpha property.
   */
  public void setAlpha(float alpha) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setAlpha(alpha);
    } else {
      mProxy.setAlpha(alpha);
    }
  }

  public float getAlpha() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getAlpha() : mProxy.getAlpha();
  }

  public void setRotation(float rotation) {
    if (!AnimatorProxy.NEEDS_PROXY) {
      mView.setRotation(rotation);
    } else {
      mProxy.setRotation(rotation);
    }
  }

  public float getRotation() {
    return !AnimatorProxy.NEEDS_PROXY ? mView.getRotation() : mProxy.getRotation();
  }
  
  /**
   * These fields are declared last but set in the constructor; mView is used by every method.
   */
  private View mView;
  private AnimatorProxy mProxy;
}

/*
 * Stand-in for ViewHelper of the maker's fork of nineoldandroids, which is not served: the served
 * library (com.nineoldandroids:library:2.4.0) lacks setVisibility. Written from the app's calls,
 * it takes the place of the served ViewHelper and keeps only the members the app calls.
 */
package com.nineoldandroids.view;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Sets and reads a view's transform properties: on the view itself where the platform has them
 * (API 11 and up), else through an {@link AnimatorProxy} animation on the view.
 */
public final class ViewHelper {

  private ViewHelper() {
  }

  /**
   * Sets the visibility. Where a proxy holds the transform, hiding the view clears the proxy's
   * animation (which would keep the view drawn) and showing it puts the animation back.
   */
  public static void setVisibility(View view, int visibility) {
    if (AnimatorProxy.NEEDS_PROXY) {
      if (visibility == View.VISIBLE) {
        view.setAnimation(AnimatorProxy.wrap(view));
      } else {
        view.clearAnimation();
      }
    }
    view.setVisibility(visibility);
  }

  public static float getAlpha(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getAlpha() : view.getAlpha();
  }

  public static void setAlpha(View view, float alpha) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setAlpha(alpha);
    } else {
      view.setAlpha(alpha);
    }
  }

  public static float getPivotX(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getPivotX() : view.getPivotX();
  }

  public static void setPivotX(View view, float pivotX) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setPivotX(pivotX);
    } else {
      view.setPivotX(pivotX);
    }
  }

  public static float getPivotY(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getPivotY() : view.getPivotY();
  }

  public static void setPivotY(View view, float pivotY) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setPivotY(pivotY);
    } else {
      view.setPivotY(pivotY);
    }
  }

  public static void setRotationY(View view, float rotationY) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setRotationY(rotationY);
    } else {
      view.setRotationY(rotationY);
    }
  }

  public static float getScaleX(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getScaleX() : view.getScaleX();
  }

  public static void setScaleX(View view, float scaleX) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setScaleX(scaleX);
    } else {
      view.setScaleX(scaleX);
    }
  }

  public static float getScaleY(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getScaleY() : view.getScaleY();
  }

  public static void setScaleY(View view, float scaleY) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setScaleY(scaleY);
    } else {
      view.setScaleY(scaleY);
    }
  }

  public static float getTranslationX(View view) {
    return AnimatorProxy.NEEDS_PROXY
        ? AnimatorProxy.wrap(view).getTranslationX() : view.getTranslationX();
  }

  public static void setTranslationX(View view, float translationX) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setTranslationX(translationX);
    } else {
      view.setTranslationX(translationX);
    }
  }

  public static float getTranslationY(View view) {
    return AnimatorProxy.NEEDS_PROXY
        ? AnimatorProxy.wrap(view).getTranslationY() : view.getTranslationY();
  }

  public static void setTranslationY(View view, float translationY) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setTranslationY(translationY);
    } else {
      view.setTranslationY(translationY);
    }
  }

  public static float getX(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getX() : view.getX();
  }

  public static void setX(View view, float x) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setX(x);
    } else {
      view.setX(x);
    }
  }

  public static float getY(View view) {
    return AnimatorProxy.NEEDS_PROXY ? AnimatorProxy.wrap(view).getY() : view.getY();
  }

  public static void setY(View view, float y) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setY(y);
    } else {
      view.setY(y);
    }
  }
}

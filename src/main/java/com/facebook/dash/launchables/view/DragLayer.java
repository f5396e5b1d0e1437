package com.facebook.dash.launchables.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.widget.CustomFrameLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * The layer a drag runs on. It hands the touches to the {@link DragController} and takes the
 * gesture while a drag is under way, holds the {@link DragView}, and animates a dropped drag view
 * into its place.
 */
public class DragLayer extends CustomFrameLayout {

  /** The end style of an animation that removes the view at its end. */
  public static final int ANIMATION_END_DISAPPEAR = 0;

  private static final int DROP_ANIMATION_DURATION_MS = 250;

  private final int[] mTempXY = new int[2];
  private DragController mDragController;
  private ValueAnimator mDropAnim;
  private DragView mDropView;

  public DragLayer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DragLayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setup(LaunchablesFragment launchables, DragController dragController) {
    mDragController = dragController;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return mDragController.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return mDragController.onTouchEvent(ev);
  }

  @Override
  public boolean dispatchUnhandledMove(View focused, int direction) {
    return mDragController.dispatchUnhandledMove(focused, direction);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // A child with a custom position is placed by its translation from the top left corner.
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      ViewGroup.LayoutParams lp = child.getLayoutParams();
      if (lp instanceof LayoutParams && ((LayoutParams) lp).customPosition) {
        child.layout(0, 0, lp.width, lp.height);
      }
    }
  }

  /**
   * Puts the top left corner of v, as it is drawn, in drag layer coordinates into loc.
   */
  public void getLocationInDragLayer(View v, int[] loc) {
    v.getLocationInWindow(loc);
    int[] layerXY = new int[2];
    getLocationInWindow(layerXY);
    loc[0] -= layerXY[0];
    loc[1] -= layerXY[1];
  }

  /**
   * Puts the rect of v, as it is drawn, in drag layer coordinates into r.
   */
  public void getViewRectRelativeToSelf(View v, Rect r) {
    getLocationInDragLayer(v, mTempXY);
    r.set(mTempXY[0], mTempXY[1],
        mTempXY[0] + (int) (v.getMeasuredWidth() * ViewHelper.getScaleX(v)),
        mTempXY[1] + (int) (v.getMeasuredHeight() * ViewHelper.getScaleY(v)));
  }

  public void getDescendantRectRelativeToSelf(View descendant, Rect r) {
    getViewRectRelativeToSelf(descendant, r);
  }

  /** The drag view that an animation is moving, or null. */
  public View getAnimatedView() {
    return mDropView;
  }

  /**
   * Moves the drag view from where it is to where the target view is drawn, at the scale the
   * target gives for a drop of child on it, then shows the target and removes the drag view.
   * A negative duration takes the default one.
   */
  public void animateViewIntoPosition(DragView dragView, View child, final View target,
      int pageOffset, int duration, final Runnable onFinishRunnable, View anchorView) {
    Rect from = new Rect();
    getViewRectRelativeToSelf(dragView, from);
    int[] to = new int[2];
    getLocationInDragLayer(target, to);
    float scale = 1f;
    if (target instanceof IconView) {
      scale = ((IconView) target).getDropLocation(child, to);
    }
    Runnable onComplete = new Runnable() {
      @Override
      public void run() {
        target.setVisibility(VISIBLE);
        if (onFinishRunnable != null) {
          onFinishRunnable.run();
        }
      }
    };
    animateView(dragView, from.left, from.top, to[0], to[1], 1f,
        ViewHelper.getScaleX(dragView), ViewHelper.getScaleY(dragView), scale, scale,
        duration < 0 ? DROP_ANIMATION_DURATION_MS : duration, onComplete,
        ANIMATION_END_DISAPPEAR, anchorView);
  }

  /**
   * Moves the view from (fromX, fromY) to (toX, toY), scaling it from the initial to the final
   * scale and fading it from its alpha to finalAlpha.
   */
  public void animateView(final DragView view, final int fromX, final int fromY, final int toX,
      final int toY, final float finalAlpha, final float initScaleX, final float initScaleY,
      final float finalScaleX, final float finalScaleY, int duration,
      Runnable onCompleteRunnable, int animationEndStyle, View anchorView) {
    final float initAlpha = ViewHelper.getAlpha(view);
    ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float t = (Float) animation.getAnimatedValue();
        ViewHelper.setTranslationX(view, fromX + (toX - fromX) * t);
        ViewHelper.setTranslationY(view, fromY + (toY - fromY) * t);
        ViewHelper.setScaleX(view, initScaleX + (finalScaleX - initScaleX) * t);
        ViewHelper.setScaleY(view, initScaleY + (finalScaleY - initScaleY) * t);
        ViewHelper.setAlpha(view, initAlpha + (finalAlpha - initAlpha) * t);
      }
    };
    animateView(view, updateCb, duration, onCompleteRunnable, animationEndStyle, anchorView);
  }

  /**
   * Runs updateCb over the duration with the animated value going from 0 to 1. At the end, even a
   * cancelled one, onCompleteRunnable runs, and the view is removed when the end style is
   * ANIMATION_END_DISAPPEAR.
   */
  public void animateView(final DragView view, ValueAnimator.AnimatorUpdateListener updateCb,
      int duration, final Runnable onCompleteRunnable, final int animationEndStyle,
      View anchorView) {
    if (mDropAnim != null) {
      mDropAnim.cancel();
    }
    view.cancelAnimation();
    view.resetLayoutParams();
    mDropView = view;
    mDropAnim = ValueAnimator.ofFloat(0f, 1f);
    mDropAnim.setDuration(duration);
    mDropAnim.addUpdateListener(updateCb);
    mDropAnim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        if (onCompleteRunnable != null) {
          onCompleteRunnable.run();
        }
        if (animationEndStyle == ANIMATION_END_DISAPPEAR) {
          view.remove();
        }
        if (mDropView == view) {
          mDropView = null;
        }
      }
    });
    mDropAnim.start();
  }

  /**
   * Layout params of a child placed by its translation rather than by the frame layout.
   */
  public static class LayoutParams extends FrameLayout.LayoutParams {
    public boolean customPosition = false;

    public LayoutParams(int width, int height) {
      super(width, height);
    }
  }
}

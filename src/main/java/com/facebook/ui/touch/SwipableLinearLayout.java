/*
 * A LinearLayout that passes touch events to an attached DragMotionDetector and takes over the
 * gesture once the detector reports a drag; it also tells an optional listener when its size
 * changes. Intercept calls feed the detector until it returns true, and onTouchEvent then keeps
 * feeding it until it returns false.
 */
package com.facebook.ui.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a DragMotionDetector, to assist with
 * interceptTouch, onTouchEvent, and onSizeChanged.
 */
public class SwipableLinearLayout extends LinearLayout
  implements SwipeableLayout {
  private DragMotionDetector mDragDetector;
  /**
   * Holds the detector's latest answer; onTouchEvent asks the detector again only while this is
   * true.
   */
  private boolean mIntercept;
  private OnSizeChangedListener mOnSizeChangedListener;

  public static interface OnSizeChangedListener {
    public void onSizeChanged();
  }

  /**
   * Creates a new SwipableLinearLayout.
   *
   * @param context The current context.
   * @param attrs The view's attributes.
   */
  public SwipableLinearLayout(
      Context context,
      AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void attachDragDetector(DragMotionDetector detector) {
    mDragDetector = detector;
  }

  @Override
  public void detachDragDetector() {
    mDragDetector = null;
  }

  public void setOnSizeChangedListener(OnSizeChangedListener listener) {
    mOnSizeChangedListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (mDragDetector != null) {
      mIntercept = mDragDetector.onTouchEvent(event);
    }
    // With no detector attached, the last stored answer is returned unchanged.
    return mIntercept;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (mOnSizeChangedListener != null) {
      mOnSizeChangedListener.onSizeChanged();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mIntercept) {
      // Detaching the detector mid-gesture makes this false, so the layout stops claiming events
      // until an intercept call sets it again.
      mIntercept = mDragDetector != null && mDragDetector.onTouchEvent(event);
    }
    return mIntercept;
  }
}

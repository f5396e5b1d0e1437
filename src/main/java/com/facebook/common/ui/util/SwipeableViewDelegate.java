/*
 * Makes a view horizontally swipeable. A touch listener follows the finger and drives a spring to
 * the finger's position; on release it either flings the view off-screen or springs it back to 0.
 * A spring listener writes the view's translation and reports progress to an
 * OnSwipeActionListener. Touch handling moves SwipeState from TRACKING to STARTED or CANCELED and
 * always ends at DONE, and it also produces a click or long click while no swipe has begun. The
 * caller sets a callback and calls prepareForUse before any touches arrive, then calls cleanup to
 * detach the listeners.
 */
package com.facebook.common.ui.util;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.nineoldandroids.view.ViewHelper;

public class SwipeableViewDelegate {
  /**
   * Minimum horizontal finger travel, in dp, for a non-flingable swipe to count as succeeded. The
   * constructor converts it to pixels.
   */
  public static final float DEFAULT_SWIPE_SUCCEED_DISTANCE_DP = 40;
  /**
   * A unit of 1000 makes VelocityTracker report pixels per second, the same unit as the minimum
   * fling velocity it is compared against.
   */
  private static final int VELOCITY_UNITS = 1000;

  private static final float SPRING_START_VALUE = 0f;

  /**
   * Tracking ratio forced while the view is not flingable: the view moves one pixel for every
   * three pixels of finger travel.
   */
  private static final int DEFAULT_SWIPE_TRACKING_RATIO = 3;

  public interface OnSwipeActionListener {
    void onTouchStart(View view);
    void onTouchMove(View view, int deltaX, int deltaY);
    void onTouchEnd(View view);
    boolean onSwipeStarted(View view);
    void onBeforeSwipeSucceeded(View view, SwipeDirection swipeDirection);
    void onAfterSwipeSucceeded(View view, SwipeDirection swipeDirection);
    void onBeforeSwipeCancelled(View view);
    void onAfterSwipeCancelled(View view);
  }

  /**
   * Tells the spring listener whether the running animation is a fling or a return to 0, which
   * decides whether it reports success or cancellation.
   */
  private enum AnimationType {
    FLING,
    RESET;
  }

  private boolean mIsFlingable = true;
  private final SwipeableViewTouchHandler mTouchHandler;
  private OnSwipeActionListener mCallback;
  private Spring mSpring;
  private SwipeSpringListener mSpringListener;
  private View mView;
  private SwipeState mSwipeState;
  private int mSlop;
  private float mSwipeTrackingRatio = 1.0f;
  /**
   * The ratio in effect before setFlingable(false), restored when flinging is turned back on.
   */
  private float mSavedSwipeTrackingRatio;
  private float mSwipeSucceedVelocity;
  private int mScreenWidth;
  private final int mFlingDistance;
  private float mSwipeSucceedDistance;

  public SwipeableViewDelegate(final View view, Spring spring) {
    mView = view;
    mSpring = spring;
    mSpring.setCurrentValue(SPRING_START_VALUE)
        .setEndValue(SPRING_START_VALUE)
        .setAtRest();
    mSpringListener = new SwipeSpringListener();

    final Context context = view.getContext();
    this.mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.mSwipeSucceedVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

    final DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
    mScreenWidth = metrics.widthPixels;
    mFlingDistance = mScreenWidth;

    // At density 2.0 this gives 40 * 2 + 0.5 = 80.5 pixels.
    mSwipeSucceedDistance = DEFAULT_SWIPE_SUCCEED_DISTANCE_DP * metrics.density + 0.5f; // 0.5f for rounding

    mSwipeState = SwipeState.TRACKING;

    mTouchHandler = new SwipeableViewTouchHandler();
  }

  /**
   * Call this before touches reach the view, and set a callback first, because ACTION_DOWN, moves,
   * release and the spring listener all call it without a null check.
   */
  public void prepareForUse() {
    mView.setOnTouchListener(mTouchHandler);
    mSpring.addListener(this.mSpringListener);
  }

  public void cleanup() {
    mView.setOnTouchListener(null);
    mSpring.removeListener(mSpringListener);
    // Drops a pending long-click check so it cannot fire after the listeners are detached.
    mHandler.removeCallbacksAndMessages(null);
  }

  public SwipeState getSwipeState() {
    return mSwipeState;
  }

  public SwipeableViewDelegate setSlop(int slop) {
    this.mSlop = slop;
    return this;
  }

  public SwipeableViewDelegate setFlingable(boolean isFlingable) {
    if (mIsFlingable != isFlingable) {
      mIsFlingable = isFlingable;
      if (!mIsFlingable) {
        mSavedSwipeTrackingRatio = mSwipeTrackingRatio;
        mSwipeTrackingRatio = DEFAULT_SWIPE_TRACKING_RATIO;
      } else {
        setSwipeTrackingRatio(mSavedSwipeTrackingRatio);
      }
    }
    return this;
  }

  public SwipeableViewDelegate setSwipeTrackingRatio(float swipeTrackingRatio) {
    this.mSwipeTrackingRatio = swipeTrackingRatio;
    return this;
  }

  public SwipeableViewDelegate setSwipeSucceedVelocity(float swipeSucceedVelocity) {
    this.mSwipeSucceedVelocity = swipeSucceedVelocity;
    return this;
  }

  public SwipeableViewDelegate setSwipeSucceedDistance(float swipeSucceedDistance) {
    this.mSwipeSucceedDistance = swipeSucceedDistance;
    return this;
  }

  private void flingView(final SwipeDirection swipeDirection, float velocity) {
    float newPos = 0f;
    switch (swipeDirection) {
      case LEFT:
        // The target is one screen width away, so the view leaves the screen. onSpringUpdate may
        // stop it sooner, once the view is fully off-screen.
        newPos = -mFlingDistance;
        break;
      case RIGHT:
        newPos = mFlingDistance;
        break;
      default:
        break;
    }

    // The type is set before the end value changes, so when the spring starts moving the listener
    // already reports a fling rather than a reset.
    mSpringListener.setAnimationType(AnimationType.FLING);
    mSpring.setVelocity(velocity)
        .setEndValue(newPos);
  }

  private void resetView(float velocity) {
    mSpringListener.setAnimationType(AnimationType.RESET);
    mSpring.setVelocity(velocity).setEndValue(SPRING_START_VALUE);
  }

  public SwipeableViewDelegate setCallback(OnSwipeActionListener callback) {
    this.mCallback = callback;
    return this;
  }

  public void resetToDefaultPosition() {
    ViewHelper.setTranslationX(mView, 0f);
    mSpring.setCurrentValue(SPRING_START_VALUE)
        .setEndValue(SPRING_START_VALUE)
        .setAtRest();
  }

  private class SwipeableViewTouchHandler implements View.OnTouchListener {
    private VelocityTracker mTracker;
    /**
     * Slop-sized offset fixed when the swipe starts and added to every later delta.
     */
    private int mTranslationXOffset;
    private int mStartX;
    private int mStartY;
    private int mDeltaX;
    private int mDeltaY;
    private boolean mLongClickWasConsumed = false;
    /**
     * Fires a long click only if no swipe has started within the delay. The result stops ACTION_UP
     * from also performing a click.
     */
    private Runnable mDetectLongClickRunnable = new Runnable() {
      @Override
      public void run() {
        if (mSwipeState == SwipeState.TRACKING) {
          mLongClickWasConsumed = mView.performLongClick();
        }
      }
    };

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      // Any touch event halts a running fling or reset, so the finger takes over the view at its
      // current position.
      cancelAnimations();
      int action = event.getAction();

      switch (action) {
        case MotionEvent.ACTION_DOWN: {
          mTracker = VelocityTracker.obtain();
          mTracker.addMovement(event);
          mStartX = (int) event.getRawX();
          mStartY = (int) event.getRawY();
          mSwipeState = SwipeState.TRACKING;
          mLongClickWasConsumed = false;
          mCallback.onTouchStart(view);
          mHandler.postDelayed(mDetectLongClickRunnable, LONG_CLICK_DELAY_MS);
          break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          mHandler.removeCallbacks(mDetectLongClickRunnable);
          mCallback.onTouchEnd(view);

          if (mSwipeState == SwipeState.STARTED) {
            mTracker.computeCurrentVelocity(VELOCITY_UNITS);
            float velocity = mTracker.getXVelocity();

            // True when the velocity points the same way the view is displaced. For example, a
            // view at -120 moving at -900 px/s gives false XOR true = true, so it is flung; moving
            // at +500 px/s gives true XOR true = false, so it resets.
            boolean isFlung = (velocity >= 0) ^ (ViewHelper.getTranslationX(view) < 0);
            if (action == MotionEvent.ACTION_UP && isFlung) {
              SwipeDirection swipeDirection = velocity < 0 ? SwipeDirection.LEFT : SwipeDirection.RIGHT;
              if (mIsFlingable && Math.abs(velocity) > mSwipeSucceedVelocity) {
                flingView(swipeDirection, velocity);
              } else {
                // A flingable view that is too slow only resets. A non-flingable view counts as
                // succeeded once its scaled travel passes mSwipeSucceedDistance, yet it still
                // springs back to 0.
                if (!mIsFlingable && Math.abs(mDeltaX) > mSwipeSucceedDistance) {
                  mCallback.onAfterSwipeSucceeded(view, swipeDirection);
                }
                resetView(velocity);
              }
            } else {
              resetView(velocity);
            }
          } else if (mSwipeState == SwipeState.TRACKING) {
            // A touch that never passed the slop counts as a tap unless the long click consumed
            // it. ACTION_CANCEL produces no click.
            if (action == MotionEvent.ACTION_UP) {
              if (!mLongClickWasConsumed) {
                view.performClick();
              }
              resetView(0);
            }
          }

          if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
          }

          mSwipeState = SwipeState.DONE;
          break;
        }

        case MotionEvent.ACTION_MOVE: {
          // After a vertical scroll or a refused swipe, the rest of the gesture is ignored.
          if (mSwipeState == SwipeState.CANCELED) {
            break;
          }

          // The tracker gets raw screen coordinates because the view itself is translated during
          // the drag, which would distort view-local positions.
          MotionEvent newEvent = MotionEvent.obtain(event);
          newEvent.setLocation(event.getRawX(), event.getRawY());
          mTracker.addMovement(newEvent);
          // With a ratio of 3, a finger 90 px right of the start gives mDeltaX = 30.
          mDeltaX = (int) ((newEvent.getRawX() - mStartX) / mSwipeTrackingRatio);
          mDeltaY = (int) ((newEvent.getRawY() - mStartY) / mSwipeTrackingRatio);
          newEvent.recycle();
          // not enough movement for a swipe, keep tracking
          if (Math.abs(mDeltaX) <= mSlop && mSwipeState != SwipeState.STARTED) {
            if (Math.abs(mDeltaY) > mSlop) {
              // list is scrolling vertically, no view swipe possible
              mSwipeState = SwipeState.CANCELED;
            }
            break;
          }

          // Movement past the slop rules out a long click.
          mHandler.removeCallbacks(mDetectLongClickRunnable);
          // swipe started
          if (mSwipeState != SwipeState.STARTED) {
            mSwipeState = SwipeState.STARTED;
            // The offset removes the slop so the view starts moving from 0 instead of jumping.
            // With slop 16, mDeltaX = 20 places the view at 4, and mDeltaX = -20 places it at -4.
            mTranslationXOffset = mDeltaX > mSlop ? -mSlop : mSlop;

            if (mCallback == null || mCallback.onSwipeStarted(view)) {
              final ViewParent parent = view.getParent();
              if (parent != null) {
                // Prevent the parent from handling the same event for long click or scroll
                parent.requestDisallowInterceptTouchEvent(true);
              }
            } else {
              mSwipeState = SwipeState.CANCELED;
              // Reached only with a non-null callback that returned false from onSwipeStarted.
              mCallback.onAfterSwipeCancelled(view);
              break;
            }
          }

          // Set the position without animating, so that we don't feel lag behind in case of
          // a slow frame rate
          double newValue = mDeltaX + mTranslationXOffset;
          // The view's translation is written only by onSpringUpdate and resetToDefaultPosition,
          // so the drag moves the view through this spring.
          mSpring.setCurrentValue(newValue)
              .setEndValue(newValue)
              .setAtRest();
          mCallback.onTouchMove(view, mDeltaX + mTranslationXOffset, mDeltaY);
          break;
        }

        default:
          break;
      }

      // Consumes the event unless the gesture was canceled.
      return mSwipeState != SwipeState.CANCELED;
    }
  }

  private void cancelAnimations() {
    mSpring.setAtRest();
  }

  private class SwipeSpringListener extends SimpleSpringListener {
    private AnimationType mAnimationType;

    public void setAnimationType(AnimationType animationType) {
      this.mAnimationType = animationType;
    }

    @Override
    public void onSpringActivate(final Spring spring) {
      // RESET means a return to 0. Any other value is treated as a fling, with its direction taken
      // from the sign of the spring velocity.
      if (mAnimationType == AnimationType.RESET) {
        mCallback.onBeforeSwipeCancelled(mView);
      } else {
        final SwipeDirection swipeDirection = spring.getVelocity() < 0 ? SwipeDirection.LEFT : SwipeDirection.RIGHT;
        mCallback.onBeforeSwipeSucceeded(mView, swipeDirection);
      }
    }

    @Override
    public void onSpringUpdate(final Spring spring) {
      double value = spring.getCurrentValue();
      ViewHelper.setTranslationX(mView, (float) value);

      // For a 900 px wide view flung left, a translation of -950 gives -50, which ends the fling
      // before it reaches the -screenWidth target.
      if (mAnimationType == AnimationType.FLING &&
          (ViewHelper.getTranslationX(mView) + mView.getWidth() < 0 ||
           ViewHelper.getTranslationX(mView) > mScreenWidth)) {
        // the view has left the screen, stop the fling here
        spring.setEndValue(value).setAtRest();
      }
    }

    @Override
    public void onSpringAtRest(final Spring spring) {
      if (mAnimationType == AnimationType.RESET) {
        mCallback.onAfterSwipeCancelled(mView);
      } else {
        // The direction comes from the sign of the end value, which after a fling is plus or minus
        // mFlingDistance or the off-screen position where the fling stopped.
        final SwipeDirection swipeDirection = spring.getEndValue() < 0 ? SwipeDirection.LEFT : SwipeDirection.RIGHT;
        mCallback.onAfterSwipeSucceeded(mView, swipeDirection);
      }
    }
  }

  /**
   * TRACKING lasts from ACTION_DOWN until horizontal travel passes the slop (STARTED), or until
   * vertical travel does or onSwipeStarted refuses (CANCELED). Every release or cancel ends in
   * DONE.
   */
  public enum SwipeState {
    TRACKING,
    STARTED,
    CANCELED,
    DONE
  }

  public enum SwipeDirection {
    LEFT, RIGHT
  }

  private final static int LONG_CLICK_DELAY_MS = 500;
  /**
   * Bound to the looper of the thread that constructs the delegate, which is where the long-click
   * check runs.
   */
  private final Handler mHandler = new Handler();
}

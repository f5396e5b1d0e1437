package com.facebook.ui.touch;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.facebook.R;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.nineoldandroids.view.ViewHelper;

/**
 * This helper class is used to drag views and dismiss objects by swiping vertically.
 * Dragging a view will cause it to translate concurrently with user input at a
 * rate of 2:1 to enforce a 'dragging' hierarchy.
 * On release, if the panned distance exceeds a fifth of the view height and the swipe
 * is fast enough, it dismisses; otherwise it snaps back to the initial position.
 *
 * After constructing, call init to start receiving touch events. You must provide:
 * <ol>
 *   <li>The view who's contents should stay still
 *   <li>The view that uses will drag around
 * </ol>
 * The view used to drag passes actions along if our thresholds for dismissing
 * or restoring haven't been met.
 */
public class ViewDragDismissHelper {
  /**
   * These constants are used to set the direction the user should be
   * allowed to pan in.
   */
  public enum Direction { UP, DOWN }

  // How quickly spring to snap back from the drag target
  private static final SpringConfig SPRING_CONFIG = SpringConfig.fromQcTensionAndFriction(40, 7);

  // The swipe velocity we will intrepret as a swipe out.
  private final float mMinVelocityForDismissPps;
  // The touch slop a pan has to exceed before a drag starts.
  private final int mSwipeStartTouchSlop;
  /**
   * For UP, distances and velocities are negated so every comparison works on positive magnitudes
   * toward the dismiss side.
   */
  private final Direction mDismissDirection;
  // Spring for controlling the Y translation of the live view.
  private final Spring mTranslationYSpring;

  /** Helper delegate to help handle various drag events. */
  private Delegate mDelegate;
  /** The live view containing the contents we want to animate. **/
  private final View mLiveView;
  /** The frame that hosts our on touch event callbacks **/
  private final View mDragFrameView;
  /** We will use this to help create a spring. */
  private final SpringSystem mSpringSystem;

  // Although this is set externally, it is crucial we minimally track
  // touch down events by frame view to confirm that the user 'owns' the
  // touch events off then next down event.
  /** A flag indicating if we should observe touch events. **/
  private boolean mIsEnabled;
  /** A flag to indicate if we should drop stream of events. **/
  private boolean mShouldDropMotionEvents;
  /** A flag indicating if we're currently in a dragging state. **/
  private boolean mIsDragging;
  /** The raw Y position where the current drag started, NaN if not tracking. **/
  private float mDragStartPointY;
  /** The lower threshold eligible to dismiss. **/
  private int mDragRestCloseThresholdPx;
  /**
   * Compared against the halved pan, not finger travel. Height 1500 gives 500.
   */
  private int mMinPanToImmediatelyDismissPx;
  /**
   * Y line past which a large pan dismisses at once: the live view height for DOWN, 0 for UP.
   */
  private int mTouchYToImmediatelyDismiss;
  /** A tracker to determine the velocity from any given drag interval. **/
  private final VelocityTracker mVelocityTracker;

  /**
   * Creates a helper that will control the drag behavior of a view.
   *
   * @param liveView the view holding the contents we should drag
   * @param dragFrame the view that our on touch event callbacks come from
   * @param dismissDirection the direction when dragging will result in a dismissal.
   */
  public ViewDragDismissHelper(
      View liveView,
      View dragFrame,
      Direction dismissDirection) {
    Context context = liveView.getContext();
    FbInjector injector = FbInjector.get(context);
    mSpringSystem = injector.getInstance(SpringSystem.class);
    // Clamping stops the snap-back at 0 instead of overshooting past the rest position.
    mTranslationYSpring = mSpringSystem.createSpring()
        .setSpringConfig(SPRING_CONFIG)
        .setOvershootClampingEnabled(true)
        .addListener(new TranslationYSpringListener());
    mLiveView = liveView;
    mDragFrameView = dragFrame;
    mDismissDirection = dismissDirection;
    // The height is 0 before layout, so init and later calls to calculateDragThresholds recompute
    // these.
    calculateDragThresholds();
    mVelocityTracker = VelocityTracker.obtain();

    // Swiping a photo faster than this per second, will cause it to dismiss.
    Resources resources = context.getResources();
    // Pixels per second, matching the 1000 ms unit passed to computeCurrentVelocity.
    mMinVelocityForDismissPps = resources.getDimensionPixelSize(R.dimen.view_swipe_min_dismiss_velocity);
    // Fire one touch slop value away from initiating pan.
    mSwipeStartTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    mIsEnabled = true;
  }

  /**
   * Sets a reference to external methods that will help with drag logic.
   */
  public void setDelegate(Delegate delegate) {
    mDelegate = delegate;
  }

  /**
   * Finish up initialization on the drag helper.
   *
   * <ul>
   *   <li>Set thresholds
   *   <li>Listen to touch events of the drag frame
   * </ul>
   */
  public void init() {
    calculateDragThresholds();
    mDragFrameView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return onTouchDragFrame(event);
      }
    });
  }

  public void setIsEnabled(boolean isEnabled) {
    mIsEnabled = isEnabled;
  }

  /**
   * Put the view back to its starting position. By default no transform
   * will have been applied to the view so this is safe to call even if the user isn't
   * dragging this view.
   */
  public void resetDragState() {
    mIsDragging = false;
    // Drops the rest of the current gesture until the next down.
    mShouldDropMotionEvents = true;
    setPanDistance(0);
  }

  /**
   * Translate the direct subchild of the swiped layout away from
   * the live view.
   */
  private void setPanDistance(int yOffset) {
    if (mDismissDirection == Direction.UP) {
      yOffset = -yOffset;
    }
    // The spring value is the signed translation and is placed at rest with no animation.
    mTranslationYSpring.setCurrentValue(yOffset).setAtRest();
  }

  private int getPanDistance() {
    // Handle two cases:
    // Direction.DOWN: In this case, we will always return a positive number
    // Direction.UP: in this case, we will flip our actual value to return a
    // positive number representing the magnitude.
    int actualDistance = (int)ViewHelper.getTranslationY(mLiveView);
    // Magnitude only. Callers compare it against unsigned thresholds, and 0 means untranslated.
    return Math.abs(actualDistance);
  }

  /**
   * Call this whenever the live view might have a different height than when the constructor or
   * {@code init()} were executed.
   */
  public void calculateDragThresholds() {
    // The lower threshold eligible to dismiss.
    mDragRestCloseThresholdPx = mLiveView.getHeight() / 5;
    // Touches beyond this Y position may immediately dismiss this photo.
    mTouchYToImmediatelyDismiss =
        mDismissDirection == Direction.DOWN ?
            mLiveView.getHeight() :
            0;
    // The amount of pan distance needed to immediately trigger a dismiss instead of
    // letting a fling action flick this photo offscreen.
    mMinPanToImmediatelyDismissPx = mLiveView.getHeight() / 3;
  }

  /**
   * Listen to all touch events from the swiped view to handle panning.
   */
  private boolean onTouchDragFrame(MotionEvent motionEvent) {
    boolean handled = false;

    if (mIsEnabled) {
      // This down event is the first intercepted event for this gesture.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        // Reset this flag since observing a valid gesture sequence.
        mShouldDropMotionEvents = false;
        // Confirm that this event is eligible to start a drag event.
        if (mDelegate != null) {
          // The delegate can veto the whole gesture at the down event.
          mShouldDropMotionEvents =
              !mDelegate.canStartDragToDismiss(motionEvent);
        }
      }
      // Handle all subsequent events if we're allowed to.
      if (!mShouldDropMotionEvents) {
        handled = handleDragMotionEvent(motionEvent);
      }
    }

    // No matter how the above panning logic handled the events, if the distance
    // is 0 relay the same action to the live view. (ex. if the drag amount
    // has been restored to 0).
    if (getPanDistance() == 0) {
      // While the view is untranslated, every event also reaches the live view so its own handling
      // works. Once panned, it gets nothing until back at 0.
      propagateTouchToLiveView(motionEvent);
    }

    return handled;
  }

  /**
   * Returned value represents if we have consumed this touch event.
   *
   * @param motionEvent the motion event being handled.
   * @return <code>true</code> if this event has been handled, false otherwise.
   */
  private boolean handleDragMotionEvent(MotionEvent motionEvent) {
    boolean returnValue = false;

    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN : {
        beginDragEvent(motionEvent);
        break;
      }
      case MotionEvent.ACTION_CANCEL :
      case MotionEvent.ACTION_UP : {
        // Determine if this view should snap back to its original state or
        // continue with the dismiss (on up/cancel).
        if (mIsDragging) {
          mIsDragging = false;
          // NaN marks "not tracking", so later moves are ignored until tracking restarts.
          mDragStartPointY = Float.NaN;

          // Determine pan velocity and target in the appropriate direction
          mVelocityTracker.computeCurrentVelocity(VELOCITY_PX_PER_SECOND_UNIT);
          float yVelocity = mVelocityTracker.getYVelocity();
          if (mDismissDirection == Direction.UP) {
            // Positive now means moving toward dismissal.
            yVelocity = -yVelocity;
          }
          int previousPanDistance = getPanDistance();

          // Needs both distance and speed. Height 1500 needs a 300px translation (600px of finger
          // travel) plus the minimum velocity; otherwise it springs back.
          if (previousPanDistance >= mDragRestCloseThresholdPx &&
              yVelocity >= mMinVelocityForDismissPps) {
            dismiss();
          } else {
            reexpandView(yVelocity);
          }
        }
        break;
      }
      case MotionEvent.ACTION_MOVE : {
        // A raw-y value of NaN indicates that we're not tracking
        // multiple touch down/move event pairs yet so ignore these.
        if (!Float.isNaN(mDragStartPointY)) {
          mVelocityTracker.addMovement(motionEvent);
          // Raw Y is screen-relative, so the distance doesn't shift if the frame moves.
          int panDistance = (int)(motionEvent.getRawY() - mDragStartPointY);
          if (mDismissDirection == Direction.UP) {
            panDistance = -panDistance;
          }

          // If we're not dragging at this point see if we meet the thresholDs
          // to do so.
          if (!mIsDragging) {
            // The slop is checked against unhalved finger travel.
            if (panDistance >= mSwipeStartTouchSlop) {
              // Check with the caller if we can begin to interpret this event
              // as a drag event.
              if (mDelegate != null &&
                  !mDelegate.canStartDragToDismiss(motionEvent)) {
                // Do not interpret this gesture as a drag amount.
                mShouldDropMotionEvents = true;
                // Skips panning for this event; the flag drops the rest of the gesture.
                break;
              } else {
                mIsDragging = true;
              }
            } else {
              break;
            }
          }
          // We're dragging so track its position.
          // A 2:1 ratio of user pan vs. view pan by having the picture move
          // by 1 as the finger moves by 2.
          panDistance = Math.max(0, panDistance);
          panDistance = panDistance / 2;

          // Check if we should exit this photo immediately rather than letting
          // the user swipe upwards/downwards to fling this photo offscreen
          // after initial interaction.
          if (panDistance >= mMinPanToImmediatelyDismissPx) {
            // Shifts the frame-local Y by the frame's top before comparing with the
            // immediate-dismiss line.
            float currentTouchY = motionEvent.getY() + mDragFrameView.getTop();
            if (isTouchYAtImmediateDismissal(currentTouchY)) {
              mIsDragging = false;
              mDragStartPointY = Float.NaN;
              dismiss();
              // Returns false, so this event is not reported as handled.
              return returnValue;
            }
          }

          int previousPanDistance = getPanDistance();
          // If this is the first motion of a pan then translate this
          // motion event to the parent main view so that this movement will
          // correctly cancel the touch event stream of the parent.
          if (panDistance > 0 && previousPanDistance == 0) {
            if (mDelegate != null) {
              mDelegate.onStartDragToDismiss();
            }
            propagateTouchToLiveView(motionEvent);
            motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            propagateTouchToLiveView(motionEvent);
          }

          // Move the photo!
          setPanDistance(panDistance);
        }

        // Ensure we're tracking the incoming event stream.
        if (Float.isNaN(mDragStartPointY)) {
          // A move with no start point begins tracking here, so that move only sets the start.
          beginDragEvent(motionEvent);
        }
        break;
      }
    }
    // Once the gesture isn't dropped, every event except an immediate dismiss is reported as
    // handled.
    returnValue = true;
    return returnValue;
  }

  private boolean isTouchYAtImmediateDismissal(float touchY) {
    // Strict comparison, so touching exactly on the line doesn't dismiss.
    return
        mDismissDirection == Direction.DOWN ?
            touchY > mTouchYToImmediatelyDismiss :
            touchY < mTouchYToImmediatelyDismiss;
  }

  private void beginDragEvent(MotionEvent motionEvent) {
    mIsDragging = false;
    // Raw Y matches the raw reading in ACTION_MOVE.
    mDragStartPointY = motionEvent.getRawY();
    // Bootstrap the velocity tracker.
    mVelocityTracker.clear();
    // Clearing first keeps velocity from earlier gestures out of this one.
    mVelocityTracker.addMovement(motionEvent);
  }

  private void reexpandView(float initialYVelocity) {
    // Only animate back if the view has been moved.
    if (getPanDistance() != 0) {
      if (mDismissDirection == Direction.UP) {
        // Flips back to the spring's signed units, since the caller passed the magnitude toward
        // dismissal.
        initialYVelocity = -initialYVelocity;
      }
      // Pass along the velocity we had when we started this swipe to assist
      // with smooth animations.
      mTranslationYSpring.setCurrentValue(ViewHelper.getTranslationY(mLiveView));
      mTranslationYSpring.setVelocity(initialYVelocity);
      // End our spring at 0 which represents the original state of the
      // pager photo.
      mTranslationYSpring.setEndValue(0);
    }
  }

  /**
   * Translate the drag coordinates given by {@code motionEvent} in the drag frame
   * to dispatch in the parent main view.
   */
  private void propagateTouchToLiveView(MotionEvent ev) {
    int dragFrameDelta = mDragFrameView.getTop() - mLiveView.getTop();
    // Shifted by the gap between the frame's top and the live view's top, then shifted back so the
    // caller's event keeps its location.
    ev.offsetLocation(0, dragFrameDelta);
    mLiveView.dispatchTouchEvent(ev);
    ev.offsetLocation(0, -dragFrameDelta);
  }

  /**
   * Stop handling touch events and notify the delegate of the dismissal.
   */
  private void dismiss() {
    //Prevent any more touch events from being processed or intercepted.
    mShouldDropMotionEvents = true;
    // The view stays translated; the delegate decides what happens next.
    if (mDelegate != null) {
      mDelegate.onDragToDismiss();
    }
  }

  /**
   * Inner class to handle spring updates.
   */
  private class TranslationYSpringListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      // Truncated to whole pixels.
      int yTranslation = (int)spring.getCurrentValue();
      ViewHelper.setTranslationY(mLiveView, yTranslation);
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      if (mDelegate != null) {
        // Fires whenever the spring settles, treating it as a cancelled drag.
        mDelegate.onCancelDragToDismiss();
      }
    }
  }

  /** Our helper object using this class. */
  public static interface Delegate {
    /**
     * Notifies that we're starting to drag this view.
     */
    public void onStartDragToDismiss();

    /** Notifies that a drag dismissal is occurring. */
    public void onDragToDismiss();

    /** A current drag wasn't successful and the view should return to its original state. */
    public void onCancelDragToDismiss();

    /**
     * Should we allow a drag event to commence.
     *
     * @param motionEvent the motion event (from drag frame) that requesting to be eligible.
     */
    public boolean canStartDragToDismiss(MotionEvent motionEvent);
  }

  /** Allows us to convert a pixel delta to a velocity. */
  private static final int VELOCITY_PX_PER_SECOND_UNIT = 1000;

  public void recycle() {
    // The tracker must not be used after this, so the touch listener is removed too.
    mVelocityTracker.recycle();
    mDragFrameView.setOnTouchListener(null);
  }
}

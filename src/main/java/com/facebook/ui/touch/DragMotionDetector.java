package com.facebook.ui.touch;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.facebook.debug.asserts.Assert;
import com.facebook.debug.log.BLog;

import java.util.Arrays;
import java.util.List;

/**
 * Detect when a drag motion starts on a target view, and continue to update.
 * Call onTouchEvent on this with the target view's onTouchEvent to monitor drag.
 */
public class DragMotionDetector {
  /**
   * Drag types pair up as opposites on each axis (RIGHT -1 / LEFT 1, UP 10 / DOWN -10). NONE is 0,
   * so an intercept list that contains 0 would start a drag on any move that meets no threshold.
   */
  private static final Class<?> TAG = DragMotionDetector.class;
  private static final int NONE = 0;
  public static final int RIGHT_DRAG = -1;
  public static final int LEFT_DRAG = 1;
  public static final int UP_DRAG = 10;
  public static final int DOWN_DRAG = -10;
  private Draggable mDraggableView;
  /**
   * MONITORING until a move classifies the gesture, INTERCEPTING while a listed drag is under way,
   * and DEFERRING for the rest of a gesture this detector gives up. Only ACTION_DOWN leaves
   * DEFERRING.
   */
  private ListenState mListenState = ListenState.MONITORING;
  private float mMouseDownX;
  private float mMouseDownY;
  private float mLastMouseX;
  private float mLastMouseY;
  /**
   * Ring buffer length for recent per-move deltas. Each accumulator always equals the sum of its
   * array, so the getters report recent net motion rather than total travel since down.
   */
  private static final int DRAG_HISTORY = 6;
  private float[] mDragHistoryX;
  private float mDragHistoryAccumX;
  private float[] mDragHistoryY;
  private float mDragHistoryAccumY;
  private int mDragHistoryIndex;
  private List<Integer> listenToTypes;
  private float mVerticalDragThreshold;
  private float mHorizontalDragThreshold;
  // determines the maxmimum distance between a scroll event and perpendicular slide on the opposite axis
  // a negative value is interpreted as threshold disabled
  private float mOrthogonalAxisDragThreshold = -1;
  private int mInitialDragType = NONE;
  /**
   * When on, a down outside the handle rectangle defers the whole gesture.
   */
  boolean mDragHandleOn = false;
  // Set true to use getRawX() and getRawY() when you need to detect drag of views inside a
  // potentially moving container.
  boolean mUseRawCoordinates = false;
  private float x1, x2, y1, y2; // for drag handle

  private enum ListenState {
    MONITORING,
    INTERCEPTING,
    DEFERRING
  }

  /**
   * set up the malleable listenState set
   * @param intercepts list of desired drag types
   * @param verticalDragThreshold -- the threshold we should use for determining if drag event has occurred on
   * the vertical axis (<code>UP_DRAG</code> or <code>DOWN_DRAG</code>)
   * @param horizontalDragThreshold -- the threshold we should use for determining if drag event has occurred on
   * the horizontal axis (<code>LEFT_DRAG</code> or <code>RIGHT_DRAG</code>)
   */
  public DragMotionDetector(
          Draggable view,
          List<Integer> intercepts,
          float verticalDragThreshold,
          float horizontalDragThreshold) {
    mDraggableView = view;
    // The detector dereferences the view on every drag and click callback, so it must never be
    // null.
    Assert.assertNotNull(mDraggableView);
    mDragHistoryX = new float[DRAG_HISTORY];
    mDragHistoryY = new float[DRAG_HISTORY];
    listenToTypes = intercepts;
    mVerticalDragThreshold = verticalDragThreshold;
    mHorizontalDragThreshold = horizontalDragThreshold;
  }

  /**
   * Ctor intializes DragMotionDetector to monitor four directions by drag type
   * (RIGHT_DRAG, LEFT_DRAG, UP_DRAG, DOWN_DRAG) and configures the thresholds
   * to use the scaled touch slop provided by the detector
   */
  public DragMotionDetector(final Context ctx, Draggable view) {
    // Listens to all four directions. Both thresholds are the touch slop.
    this(ctx, view, Arrays.asList(RIGHT_DRAG, LEFT_DRAG, DOWN_DRAG, UP_DRAG));
  }

  /**
   * Ctor intializes DragMotionDetector to monitor using the <code>intercepts</code> provided
   * as list of drag types (RIGHT_DRAG, LEFT_DRAG, UP_DRAG, DOWN_DRAG) and configures the thresholds
   * to use the scaled touch slop provided by the detector
   */
  public DragMotionDetector(final Context ctx, Draggable view, List<Integer> intercepts) {
    // Touch slop is in pixels, so thresholds passed to the other constructor must use the same
    // units as the event coordinates.
    this(view, intercepts,
        ViewConfiguration.get(ctx).getScaledTouchSlop(),
        ViewConfiguration.get(ctx).getScaledTouchSlop());
  }

  public void setUseRawCoordinates(boolean useRawCoordinates) {
    mUseRawCoordinates = useRawCoordinates;
  }

  private boolean shouldDetectHorizontalDrag() {
    // True if either direction on the axis is listed. The sign is checked against listenToTypes
    // later, so a drag the other way is still claimed and then deferred.
    return (listenToTypes.contains(LEFT_DRAG) || listenToTypes.contains(RIGHT_DRAG));
  }

  private boolean shouldDetectVerticalDrag() {
    return (listenToTypes.contains(UP_DRAG) || listenToTypes.contains(DOWN_DRAG));
  }

  /**
   * Returns true while the gesture is being intercepted. Hosts use this to decide whether to take
   * over the event stream.
   */
  public boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    // Raw coordinates are screen-relative, so they stay steady when the containing view moves
    // under the finger.
    if (mUseRawCoordinates) {
      x = event.getRawX();
      y = event.getRawY();
    }

    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN:
        mMouseDownX = x;
        mMouseDownY = y;
        mLastMouseX = mMouseDownX;
        mLastMouseY = mMouseDownY;
        // Every down starts from MONITORING, which also clears any DEFERRING left by the previous
        // gesture or forceIgnore.
        mListenState = ListenState.MONITORING;
        mDragHistoryAccumX = 0;
        mDragHistoryAccumY = 0;
        // Zeroing both arrays keeps each accumulator equal to its array's sum, which is zero here.
        Arrays.fill(mDragHistoryX, 0);
        Arrays.fill(mDragHistoryY, 0);

        if ( mDragHandleOn ) {
          if ( !isInDragHandleArea(mMouseDownX, mMouseDownY) ) {
            mListenState = ListenState.DEFERRING;
          }
        }
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // A classified drag ends with onDragEnd, a gesture never classified ends with onClick only
        // on up, and a deferred gesture reports neither.
        if (mListenState != ListenState.DEFERRING && mInitialDragType != NONE) {
          mDraggableView.onDragEnd(x, y, getFinalDragType());
        } else if (mListenState != ListenState.DEFERRING
            && event.getAction() == MotionEvent.ACTION_UP) {
          mDraggableView.onClick(x, y);
        }
        mListenState = ListenState.MONITORING;
        mInitialDragType = NONE;
        break;

      case MotionEvent.ACTION_MOVE:
        switch (mListenState) {
          case MONITORING:
            float dx = x - mMouseDownX;
            float dy = y - mMouseDownY;
            float abs_dx = Math.abs(dx);
            float abs_dy = Math.abs(dy);
            if (BLog.isLoggable(Log.VERBOSE)) {
              BLog.v(TAG, "abs_dx=" + abs_dx + " dx=" + dx);
              BLog.d(TAG, "abs_dy=" + abs_dy);
            }

            // Provisional. If neither axis passes, the state goes back to MONITORING so later
            // moves try again, measured from the down point.
            mListenState = ListenState.INTERCEPTING;

            // determine type of drag and set mInitialDragType to that type if it is being monitored
            // we first want to see if the drag is in the vertical axis, to filter out
            // hybrid drags / scrolls in non / even scrolling views
            if (shouldDetectVerticalDrag() &&
                    (abs_dy > mVerticalDragThreshold) &&
                    isWithinOrthogonalDragThreshold(abs_dx)) {
              if (dy < 0) {
                mInitialDragType = UP_DRAG;
              } else {
                mInitialDragType = DOWN_DRAG;
              }
            } else if (shouldDetectHorizontalDrag() &&
                    (abs_dx > mHorizontalDragThreshold) &&
                    isWithinOrthogonalDragThreshold(abs_dy)) {
              if (dx > 0) {
                mInitialDragType = RIGHT_DRAG;
              } else {
                mInitialDragType = LEFT_DRAG;
              }

              if (BLog.isLoggable(Log.VERBOSE)) {
                BLog.v(TAG, "setting drag type to: %s abs_dx=%f", mInitialDragType, abs_dx);
              }
            } else {
              mListenState = ListenState.MONITORING;
              mInitialDragType = NONE;
            }

            // A classified type that isn't listed defers the rest of the gesture. onDragStart gets
            // the down point, not the current one.
            if (listenToTypes.contains(mInitialDragType)) {
              mListenState = ListenState.INTERCEPTING;
              mDraggableView.onDragStart(mMouseDownX, mMouseDownY);
            } else if (mListenState == ListenState.INTERCEPTING) {
              // drag type not monitored
              // release control and get out of the way
              mListenState = ListenState.DEFERRING;
            }
            break;
          case INTERCEPTING:
            // onDragMove gets absolute coordinates. The history below stores deltas from the
            // previous move.
            mDraggableView.onDragMove(x, y);
            float lastdx = x - mLastMouseX;
            float lastdy = y - mLastMouseY;

            // Add the new delta and subtract the one it overwrites, so the sum never needs
            // recomputing.
            mDragHistoryAccumX += lastdx - mDragHistoryX[mDragHistoryIndex];
            mDragHistoryX[mDragHistoryIndex] = lastdx;

            mDragHistoryAccumY += lastdy - mDragHistoryY[mDragHistoryIndex];
            mDragHistoryY[mDragHistoryIndex] = lastdy;
            mDragHistoryIndex = (mDragHistoryIndex + 1) % mDragHistoryY.length;
            break;
        }

        // Updated on every move in any state, so the first intercepted delta is measured from the
        // previous move, not from the down point.
        mLastMouseX = x;
        mLastMouseY = y;
        break;
    }
    // The classifying move already returns true. Up and cancel always return false because the
    // state was reset.
    return (mListenState == ListenState.INTERCEPTING);
  }

  private boolean isWithinOrthogonalDragThreshold(float d) {
    // Enabled only for a positive threshold; zero, negative (default -1) and NaN all disable it.
    // With 20, travel of 20 passes and 21 fails.
    return !(mOrthogonalAxisDragThreshold > 0) || d <= mOrthogonalAxisDragThreshold;
  }

  // Checks whether the point lies strictly inside the rectangle spanned by (x1, y1) and (x2, y2),
  // whatever the order of the corners.
  private boolean isInDragHandleArea(float x, float y) {
    // Edges are excluded. If the two corners share an x or a y, the area is empty and every down
    // is deferred.
    if ( x1 < x2 ) {
      if ( y1 < y2 ) {
          if ( x > x1 && x < x2 && y > y1 && y < y2 ) {
            return true;
          } else {
            return false;
          }
      } else {
        if ( x > x1 && x < x2 && y < y1 && y > y2 ) {
          return true;
        } else {
          return false;
        }
      }
    } else {
      if ( y1 < y2 ) {
        if ( x < x1 && x > x2 && y > y1 && y < y2 ) {
          return true;
        } else {
          return false;
        }
      } else {
        if ( x < x1 && x > x2 && y < y1 && y > y2 ) {
          return true;
        } else {
          return false;
        }
      }
    }
  }

  /* USER CONFIGURABLE */

  /**
   * Abort processing of the gesture as a drag
   */
  public void forceIgnore() {
    // Lasts only until the next down. Until then onTouchEvent returns false, and up reports
    // nothing.
    mListenState = ListenState.DEFERRING;
  }

  /**
   * set an updated list of drag types to monitor: modifies <code>intercepts</code>
   * @param intercepts list of desired drag types to monitor
   */
  public void setIntercepts(List<Integer> intercepts) {
    // Stored as given, so later changes the caller makes to the list affect the next check.
    listenToTypes = intercepts;
  }

  /**
   * update the threshold we should use for determining if a vertical drag event has occurred
   * between the vertical drag types (<code>UP_DRAG</code> and <code>DOWN_DRAG</code>)
   */
  public void setVerticalDragThreshold(float newVertDrag) {
    mVerticalDragThreshold = newVertDrag;
  }

  /**
   * update the threshold we should use for determining if a horizontal drag event has occurred
   * between the horizontal drag types (<code>LEFT_DRAG</code> and <code>RIGHT_DRAG</code>)
   */
  public void setHorizontalDragThreshold(float newHorizDrag) {
    mHorizontalDragThreshold = newHorizDrag;
  }

  /**
   * update the threshold we should use for determining if an orthogonal drag event has occurred
   * setting this to a negative value will itnerpret as a disabled threshold
   */
  public void setOrthogonalDragThreshold(float newOrthogonalThreshold) {
    // Applies to both axes, and takes effect on the next classifying move.
    mOrthogonalAxisDragThreshold = newOrthogonalThreshold;
  }

  public void setDragHandleArea(float x1, float y1, float x2, float y2) {
    // Takes effect at the next down; a gesture already in progress is unaffected.
    mDragHandleOn = true;
    this.x1 = x1;
    this.x2 = x2;
    this.y1 = y1;
    this.y2 = y2;
  }

  public void turnOffDragHandle() {
    // Keeps the stored corners, so setDragHandleArea must be called again to re-enable.
    mDragHandleOn = false;
  }

  public boolean isDragHandleOn() {
    return mDragHandleOn;
  }

  public float getVerticalDragThreshold() {
    return mVerticalDragThreshold;
  }

  public float getHorizontalDragThreshold() {
    return mHorizontalDragThreshold;
  }

  public float getMouseDownX() {
    return mMouseDownX;
  }

  public float getMouseDownY() {
    return mMouseDownY;
  }

  public float getLastMouseX() {
    return mLastMouseX;
  }

  public float getLastMouseY() {
    return mLastMouseY;
  }

  public float getDragHistoryX() {
    // Sum of the deltas still held in the ring buffer, not the full drag distance.
    return mDragHistoryAccumX;
  }

  public float getDragHistoryY() {
    return mDragHistoryAccumY;
  }

  // INTERNAL BUSINESS
  private int getFinalDragType() {

    // Keeps the initial type only when the recent net motion has the sign checked for it.
    // Otherwise NONE, so onDragEnd can receive 0.
    if (mInitialDragType == RIGHT_DRAG && (getDragHistoryX() > 0)) {
      return RIGHT_DRAG;
    } else if (mInitialDragType == LEFT_DRAG && (getDragHistoryX() < 0)) {
      return LEFT_DRAG;
    } else if (((mInitialDragType == UP_DRAG) & (getDragHistoryY() < 0))) {
      return UP_DRAG;
    } else if (((mInitialDragType == DOWN_DRAG) & (getDragHistoryY() > 0))) {
      return DOWN_DRAG;
    } else {
      return NONE;
    }
  }
}

package com.facebook.dash.launchables.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.facebook.R;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Runs a drag and drop on the drag layer: shows a {@link DragView} of the dragged item under the
 * finger, tells the {@link DropTarget} under it when the drag enters, moves over and leaves it,
 * drops the item on it, and asks the {@link DragScroller} to scroll when the finger rests at an
 * edge of the scroll view.
 */
public class DragController {

  public enum DragAction {
    MOVE
  }

  /**
   * How the drag view goes once the drop is handled: an animation of the drop target takes it
   * away, or it is removed at once.
   */
  public enum EndDragAnimationType {
    IMMEDIATE_WITH_ANIMATION,
    IMMEDIATE_WITHOUT_ANIMATION
  }

  /**
   * Hears when a drag starts and ends.
   */
  public interface DragListener {
    void onDragStart(DragSource source, Object info, DragAction dragAction);

    void onDragEnd();
  }

  // Scroll directions, as DragScroller.onEnterScrollArea reads them.
  private static final int SCROLL_NONE = -1;
  private static final int SCROLL_LEFT = 0;
  private static final int SCROLL_RIGHT = 1;
  private static final int SCROLL_DELAY_MS = 500;
  private static final float FLING_TO_DELETE_MIN_VELOCITY_DPS = 1500f;

  private final LaunchablesFragment mLaunchables;
  private final Handler mHandler = new Handler();
  private final List<DropTarget> mDropTargets = Lists.newArrayList();
  private final List<DragListener> mListeners = Lists.newArrayList();
  private final int[] mTempXY = new int[2];
  private final Rect mTempRect = new Rect();

  private DragScroller mDragScroller;
  private View mScrollView;
  private View mMoveTarget;
  private DropTarget mDefaultDropTarget;
  private DropTarget mFlingToDeleteDropTarget;
  private DropTarget mLastDropTarget;
  private DropTarget.DragObject mDragObject;
  private VelocityTracker mVelocityTracker;
  private int mMotionX;
  private int mMotionY;
  private int mScrollDirection = SCROLL_NONE;

  private final Runnable mScrollRunnable = new Runnable() {
    @Override
    public void run() {
      if (mScrollDirection == SCROLL_LEFT) {
        mDragScroller.scrollLeft(true);
      } else {
        mDragScroller.scrollRight(true);
      }
      // Leaves the area, so a finger that stays at the edge scrolls again after the next delay.
      mScrollDirection = SCROLL_NONE;
      mDragScroller.onExitScrollArea();
    }
  };

  public DragController(LaunchablesFragment launchables) {
    mLaunchables = launchables;
  }

  public boolean isDragging() {
    return mDragObject != null;
  }

  /**
   * Starts a drag of the bitmap b, taken from a view at (dragLayerX, dragLayerY) in the drag layer.
   * The drag view is shown with its point (registrationX, registrationY) under the last touch.
   */
  public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, int registrationX,
      int registrationY, DragSource source, Object dragInfo, DragAction dragAction,
      Point dragOffset, Rect dragRegion, float initialScale) {
    for (DragListener listener : Lists.newArrayList(mListeners)) {
      listener.onDragStart(source, dragInfo, dragAction);
    }

    DropTarget.DragObject d = new DropTarget.DragObject();
    d.dragSource = source;
    d.dragInfo = dragInfo;
    d.xOffset = mMotionX - dragLayerX;
    d.yOffset = mMotionY - dragLayerY;
    d.dragView = new DragView(mLaunchables, b, registrationX, registrationY, 0, 0, b.getWidth(),
        b.getHeight(), initialScale);
    if (dragOffset != null) {
      d.dragView.setDragVisualizeOffset(new Point(dragOffset));
    }
    if (dragRegion != null) {
      d.dragView.setDragRegion(new Rect(dragRegion));
    }
    mDragObject = d;
    mVelocityTracker = VelocityTracker.obtain();

    d.dragView.show(mMotionX, mMotionY);
    d.dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    handleMoveEvent(mMotionX, mMotionY);
  }

  /**
   * Ends the drag under way with no drop.
   */
  public void cancelDrag() {
    DropTarget.DragObject d = mDragObject;
    if (d == null) {
      return;
    }
    if (mLastDropTarget != null) {
      mLastDropTarget.onDragExit(d);
      mLastDropTarget = null;
    }
    d.dragComplete = true;
    d.cancelled = true;
    d.dragSource.onDropCompleted(null, d, false, false);
    endDrag();
  }

  /**
   * A dragged application that is being removed can't be dropped any more: its drag is
   * cancelled.
   */
  public void onAppsRemoved(List<ApplicationInfo> apps) {
    if (mDragObject != null && mDragObject.dragInfo instanceof ApplicationInfo) {
      ApplicationInfo dragged = (ApplicationInfo) mDragObject.dragInfo;
      for (ApplicationInfo app : apps) {
        if (app.componentName != null && app.componentName.equals(dragged.componentName)) {
          cancelDrag();
          return;
        }
      }
    }
  }

  /**
   * Called by the fling-to-delete target once its animation of a flung item has ended.
   */
  public void onDeferredEndFling(DropTarget.DragObject d) {
    d.dragSource.onFlingToDeleteCompleted();
  }

  /**
   * Takes every touch event the drag layer and the pager see. The drag layer intercepts the
   * gesture while a drag is under way.
   */
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // A cancel handed down to a child once the drag layer takes the gesture doesn't end the drag.
    if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
      return isDragging();
    }
    return onTouchEvent(ev);
  }

  public boolean onTouchEvent(MotionEvent ev) {
    mLaunchables.getDragLayer().getLocationOnScreen(mTempXY);
    mMotionX = (int) ev.getRawX() - mTempXY[0];
    mMotionY = (int) ev.getRawY() - mTempXY[1];
    if (mDragObject == null) {
      return false;
    }
    mVelocityTracker.addMovement(ev);
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        handleMoveEvent(mMotionX, mMotionY);
        break;
      case MotionEvent.ACTION_UP:
        handleMoveEvent(mMotionX, mMotionY);
        if (!flingToDelete(mMotionX, mMotionY)) {
          drop();
        }
        endDrag();
        break;
      case MotionEvent.ACTION_CANCEL:
        cancelDrag();
        break;
    }
    return true;
  }

  public boolean dispatchUnhandledMove(View focused, int direction) {
    return mMoveTarget != null && mMoveTarget.dispatchUnhandledMove(focused, direction);
  }

  public void setDragScoller(DragScroller scroller) {
    mDragScroller = scroller;
  }

  /** The view whose left and right edges scroll the DragScroller. */
  public void setScrollView(View v) {
    mScrollView = v;
  }

  /** The target of drops that fall on no other target. */
  public void setDefaultDropTarget(DropTarget target) {
    mDefaultDropTarget = target;
  }

  /** The view that handles the focus moves that the drag layer leaves unhandled. */
  public void setMoveTarget(View view) {
    mMoveTarget = view;
  }

  public void setFlingToDeleteDropTarget(DropTarget target) {
    mFlingToDeleteDropTarget = target;
  }

  public void addDragListener(DragListener listener) {
    mListeners.add(listener);
  }

  public void addDropTarget(DropTarget target) {
    mDropTargets.add(target);
  }

  public void removeDropTarget(DropTarget target) {
    mDropTargets.remove(target);
  }

  private void handleMoveEvent(int x, int y) {
    DropTarget.DragObject d = mDragObject;
    d.dragView.drag(x, y);
    d.x = x;
    d.y = y;

    DropTarget target = findDropTarget(x, y);
    if (target != mLastDropTarget) {
      if (mLastDropTarget != null) {
        mLastDropTarget.onDragExit(d);
      }
      if (target != null) {
        target.onDragEnter(d);
      }
      mLastDropTarget = target;
    }
    if (target != null) {
      target.onDragOver(d);
    }
    checkScrollArea(x, y);
  }

  private void checkScrollArea(int x, int y) {
    int scrollZone = mScrollView.getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    int direction = x < scrollZone ? SCROLL_LEFT
        : x > mScrollView.getWidth() - scrollZone ? SCROLL_RIGHT
        : SCROLL_NONE;
    if (direction == mScrollDirection) {
      return;
    }
    if (mScrollDirection != SCROLL_NONE) {
      mHandler.removeCallbacks(mScrollRunnable);
      mDragScroller.onExitScrollArea();
    }
    mScrollDirection = direction;
    if (direction != SCROLL_NONE && mDragScroller.onEnterScrollArea(x, y, direction)) {
      mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY_MS);
    }
  }

  /**
   * The enabled, shown target whose hit rect holds (x, y), the last added first, or the default
   * target.
   */
  private DropTarget findDropTarget(int x, int y) {
    for (int i = mDropTargets.size() - 1; i >= 0; i--) {
      DropTarget target = mDropTargets.get(i);
      View view = (View) target;
      if (!target.isDropEnabled() || !view.isShown()) {
        continue;
      }
      target.getHitRect(mTempRect);
      target.getLocationInDragLayer(mTempXY);
      mTempRect.offset(mTempXY[0] - view.getLeft(), mTempXY[1] - view.getTop());
      if (mTempRect.contains(x, y)) {
        DropTarget delegate = target.getDropTargetDelegate(mDragObject);
        return delegate != null ? delegate : target;
      }
    }
    return mDefaultDropTarget;
  }

  private void drop() {
    DropTarget.DragObject d = mDragObject;
    DropTarget target = mLastDropTarget;
    d.dragComplete = true;
    boolean accepted = false;
    if (target != null) {
      target.onDragExit(d);
      mLastDropTarget = null;
      if (target.acceptDrop(d)) {
        target.onDrop(d);
        accepted = true;
      }
    }
    d.cancelled = !accepted;
    d.dragSource.onDropCompleted((View) target, d, false, accepted);
  }

  /**
   * Hands an upward fling to the fling-to-delete target, when the drag's source allows it. Its
   * animation then takes the drag view, and calls onDeferredEndFling at its end.
   */
  private boolean flingToDelete(int x, int y) {
    DropTarget.DragObject d = mDragObject;
    if (mFlingToDeleteDropTarget == null || !d.dragSource.supportsFlingToDelete()) {
      return false;
    }
    mVelocityTracker.computeCurrentVelocity(1000);
    float density = mScrollView.getResources().getDisplayMetrics().density;
    if (mVelocityTracker.getYVelocity() > -FLING_TO_DELETE_MIN_VELOCITY_DPS * density) {
      return false;
    }
    if (mLastDropTarget != null) {
      mLastDropTarget.onDragExit(d);
      mLastDropTarget = null;
    }
    d.dragComplete = true;
    PointF velocity = new PointF(mVelocityTracker.getXVelocity(), mVelocityTracker.getYVelocity());
    mFlingToDeleteDropTarget.onFlingToDelete(d, x, y, velocity);
    d.dragSource.onDropCompleted((View) mFlingToDeleteDropTarget, d, true, true);
    return true;
  }

  private void endDrag() {
    DropTarget.DragObject d = mDragObject;
    mDragObject = null;
    mLastDropTarget = null;
    mHandler.removeCallbacks(mScrollRunnable);
    mScrollDirection = SCROLL_NONE;
    mVelocityTracker.recycle();
    mVelocityTracker = null;
    if (d.cancelled
        || d.dragViewCleanupPostAnimationType == EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION) {
      d.dragView.remove();
    }
    for (DragListener listener : Lists.newArrayList(mListeners)) {
      listener.onDragEnd();
    }
  }
}

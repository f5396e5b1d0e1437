package com.facebook.ui.drawers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.facebook.R;
import com.facebook.fbui.draggable.ScrollDurationCalculator;
import com.facebook.inject.FbInjector;
import com.google.common.collect.Sets;

import java.util.Set;

public class DrawerDraggableContentLayout extends FrameLayout {

  /**
   * Interface definition for a listener that receives notifications about changes to the
   * {@link DrawerState} of the {@link DrawerDraggableContentLayout} progress.
   */
  public interface DrawerStateListener {

    /**
     * Called every time the portion of the left or rightDrawer that is being shown changes.
     */
    public void onDrawerAnimating(DrawerState drawerState, float offset, int offsetPixels);

    /**
     * Invoked when the DrawerState has settled (no drag or scroll animation running), e.g. after
     * {@link DrawerDraggableContentLayout#setDrawerState(DrawerState, boolean)}.
     */
    public void onDrawerStateChangeFinished(DrawerState drawerState);
  }

  private static final Class<?> TAG = DrawerDraggableContentLayout.class;

  /**
   * A horizontal move only starts a drag when it is more than twice the vertical move. For
   * example, xDiff 20 with yDiff 9 qualifies (10 > 9), but yDiff 10 does not.
   */
  private static final float TOUCH_SLOP_INTERCEPT_MULTIPLIER = 0.5f;

  /**
   * Quintic ease-out, (t-1)^5 + 1. It maps 0 to 0 and 1 to 1, and t = 0.5 already gives 0.96875,
   * so settle animations cover most of their distance early.
   */
  private static final Interpolator sInterpolator = new Interpolator() {
    public float getInterpolation(float t) {
      t -= 1.0f;
      return t * t * t * t * t + 1.0f;
    }
  };

  private int mVerticalScrollingTouchSlop;
  private int mHorizontalPagingTouchSlop;
  private int mMinFlingVelocity;
  private int mMaxFlingVelocity;
  /**
   * Side lock for the current drag. -1 allows only the left drawer, 1 only the right, and 0 allows
   * either.
   */
  private int mAllowedVisibleDrawer = 0;
  private float mLastTouchX;
  private float mLastTouchY;
  private float mPossibleTapX;
  private float mPossibleTapY;
  private boolean mIsBeingDragged;

  private boolean mPreventInvalidate;
  private Scroller mScroller = null;
  private VelocityTracker mVelocityTracker = null;
  private ScrollDurationCalculator mScrollDurationCalculator = null;
  private int mRightDrawerWidth = 0;
  private int mLeftDrawerWidth = 0;
  private boolean mLeftDrawerEnabled = true;
  private boolean mRightDrawerEnabled = true;
  private int mBlockOtherDrawerDragThreshold = 0;
  private Set<DrawerStateListener> mStateListeners = Sets.newHashSet();
  private Set<View> mAlwaysTouchableViews = Sets.newHashSet();
  private Set<DrawerInterceptor> mInterceptors = Sets.newHashSet();
  private boolean mLeftDrawerBlockedByInterceptor = false;
  private boolean mRightDrawerBlockedByInterceptor = false;

  private boolean mSwipeToOpenEnabled = true;

  public DrawerDraggableContentLayout(Context context) {
    super(context);
    initConfiguration();
  }

  public DrawerDraggableContentLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initConfiguration();
  }

  public DrawerDraggableContentLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initConfiguration() {
    Context context = getContext();
    final ViewConfiguration configuration = ViewConfiguration.get(context);
    mVerticalScrollingTouchSlop = configuration.getScaledTouchSlop();
    mHorizontalPagingTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    mScroller = new Scroller(context, sInterpolator);
    mIsBeingDragged = false;
    mPreventInvalidate = false;
    mBlockOtherDrawerDragThreshold = context.getResources().getDimensionPixelSize(
        R.dimen.drawers_block_other_drawer_drag_threshold);
    FbInjector injector = FbInjector.get(context);
    mScrollDurationCalculator = injector.getInstance(ScrollDurationCalculator.class);
  }

  /**
   * Set whether dragging the view should cause the left drawer to show.
   * You can set this to false to temporarily disable 2-way navigation.
   */
  public void setLeftDrawerEnabled(boolean leftDrawerEnabled) {
    if (mLeftDrawerEnabled != leftDrawerEnabled) {
      mLeftDrawerEnabled = leftDrawerEnabled;
      // Disabling the side that is showing snaps it closed at once.
      if (!leftDrawerEnabled) {
        // We might need to snap back. Pass false because we can't (we shouldn't) animate.
        finishScroll(false);
      }
    }
  }

  /**
   * Set whether dragging the view should cause the right drawer to show.
   * You can set this to false to temporarily disable 2-way navigation.
   */
  public void setRightDrawerEnabled(boolean rightDrawerEnabled) {
    if (mRightDrawerEnabled != rightDrawerEnabled) {
      mRightDrawerEnabled = rightDrawerEnabled;
      if (!rightDrawerEnabled) {
        // We might need to snap back. Pass false because we can't (we shouldn't) animate.
        finishScroll(false);
      }
    }
  }

  public void setSwipeToOpenEnabled(boolean swipeToOpenEnabled) {
    mSwipeToOpenEnabled = swipeToOpenEnabled;
  }

  public boolean isLeftDrawerEnabled() {
    return mLeftDrawerEnabled;
  }

  public boolean isRightDrawerEnabled() {
    return mRightDrawerEnabled;
  }

  public boolean isSwipeToOpenEnabled() {
    return mSwipeToOpenEnabled;
  }

  public void addDrawerInterceptor(DrawerInterceptor interceptor) {
    mInterceptors.add(interceptor);
  }

  public void removeDrawerInterceptor(DrawerInterceptor interceptor) {
    mInterceptors.remove(interceptor);
  }

  /**
   * Every interceptor must allow a side. With no interceptors, both sides are allowed.
   */
  private void resetInterceptorBlocks(boolean fromSwipe) {
    boolean canShowLeft = true;
    boolean canShowRight = true;

    for (DrawerInterceptor interceptor : mInterceptors) {
      canShowLeft = canShowLeft && interceptor.canShowLeftDrawer(fromSwipe);
      canShowRight = canShowRight && interceptor.canShowRightDrawer(fromSwipe);
    }

    mLeftDrawerBlockedByInterceptor = !canShowLeft;
    mRightDrawerBlockedByInterceptor = !canShowRight;
  }

  private boolean isLeftDrawerEnabledInternal() {
    // A zero width disables that side.
    return mLeftDrawerEnabled && mLeftDrawerWidth > 0 && !mLeftDrawerBlockedByInterceptor;
  }

  private boolean isRightDrawerEnabledInternal() {
    return mRightDrawerEnabled && mRightDrawerWidth > 0 && !mRightDrawerBlockedByInterceptor;
  }

  /**
   * Register a view that can always be touched even if we're showing a drawer. The view must
   * be a descendant of this {@code DrawerDraggableContentLayout} to be registered.
   */
  public void registerAlwaysTouchableView(View v) {
    // Views outside this layout are silently ignored.
    if (isViewAChild(this, v)) {
      mAlwaysTouchableViews.add(v);
    }
  }

  /**
   * Does a recursive search on the ViewGroup for the view being searched for.
   * Returns true if the view is found.
   */
  private boolean isViewAChild(ViewGroup parent, View view) {
    if (parent.getChildCount() == 0) {
      return false;
    }
    for (int i = 0; i < parent.getChildCount(); i++) {
      View viewToCheck = parent.getChildAt(i);
      if (viewToCheck == view) {
        return true;
      } else if (viewToCheck instanceof ViewGroup) {
        if (isViewAChild((ViewGroup)viewToCheck, view)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Unregister an always-touchable view that was previously registered using
   * {@link DrawerDraggableContentLayout#registerAlwaysTouchableView}.
   */
  public void unregisterAlwaysTouchableView(View v) {
    mAlwaysTouchableViews.remove(v);
  }

  public void addStateListener(DrawerStateListener stateListener) {
    mStateListeners.add(stateListener);
  }

  /**
   * @return Whether the stateListener was removed. A return value of {@code false} means that it
   *         was not currently listening for changes.
   */
  public boolean removeStateListener(DrawerStateListener stateListener) {
    return mStateListeners.remove(stateListener);
  }

  /** Set the width of the rightDrawer (in pixels) that we're draggin. */
  public void setRightDrawerWidth(int rightDrawerWidth) {
    mRightDrawerWidth = rightDrawerWidth;

    // We might need to snap back. Pass false because we can't (we shouldn't) animate.
    finishScroll(/* animated */ false);
  }

  /** Set the width of the leftDrawer (in pixels) that we're draggin. */
  public void setLeftDrawerWidth(int leftDrawerWidth) {
    mLeftDrawerWidth = leftDrawerWidth;

    // We might need to snap back. Pass false because we can't (we shouldn't) animate.
    finishScroll(/* animated */ false);
  }

  /** Return the width of the rightDrawer as set via {@link #setRightDrawerWidth(int)}. */
  public int getRightDrawerWidth() {
    return mRightDrawerWidth;
  }

  /** Return the width of the leftDrawer as set via {@link #setLeftDrawerWidth(int)}. */
  public int getLeftDrawerWidth() {
    return mLeftDrawerWidth;
  }

  /**
   * Set which {@code DrawerState} this view should be in, either closed or showing one of the
   * drawers. Calling this method with a new state will perform the necessary
   * animation to get there and would give the appearance of a finger performing the gesture.
   */
  public void setDrawerState(DrawerState targetState, boolean animated) {
    if (!mScroller.isFinished()) {
      mScroller.abortAnimation();
    }

    mIsBeingDragged = false;

    // Interceptors are consulted (not from a swipe) only when opening. Closing keeps the blocks
    // from the last reset.
    if (targetState != DrawerState.CLOSED) {
      resetInterceptorBlocks(false);
    }

    int targetX = 0;
    switch (targetState) {
      case SHOWING_RIGHT:
        if (isRightDrawerEnabledInternal()) {
          targetX = mRightDrawerWidth;
        }
        break;
      case SHOWING_LEFT:
        if (isLeftDrawerEnabledInternal()) {
          targetX = -mLeftDrawerWidth;
        }
        break;
    }
    // If already at targetX, nothing is scrolled and no listener is called. If the requested
    // drawer is unavailable, targetX stays 0 and the drawer closes.
    if (targetX != getScrollX()) {
      if (animated) {
        // Since we're animating, we haven't actually reached targetState yet. Report the
        // current state, or the target state when starting from CLOSED.
        smoothScrollTo(targetX);
        // startScroll does not move scrollX yet, so this is still the state before the animation.
        DrawerState currentState = getDrawerState();
        if (currentState == DrawerState.CLOSED) {
          notifyAnimating(targetState);
        } else {
          notifyAnimating(currentState);
        }
      } else {
        // Not animating, so listeners are notified immediately by the scroll.
        scrollTo(targetX, false);
      }
    }
  }

  /**
   * Gets the current {@link DrawerState} that's visible on the view.
   */
  public DrawerState getDrawerState() {
    int currentX = getScrollX();
    return (currentX > 0) ? DrawerState.SHOWING_RIGHT :
        ((currentX < 0) ? DrawerState.SHOWING_LEFT : DrawerState.CLOSED);
  }

  /**
   * Check if the drawer is animating.
   */
  public boolean isAnimating() {
    return mIsBeingDragged || !mScroller.isFinished();
  }

  private void notifyStateListeners() {
    if (mStateListeners == null || mStateListeners.isEmpty()) {
      return;
    }

    // During a drag or a running scroller, listeners get progress, not a finished state. On its
    // last frame, Scroller.computeScrollOffset has already marked itself finished, so the
    // notification posted for that frame reports onDrawerStateChangeFinished.
    if (isAnimating()) {
      notifyAnimating(getDrawerState());
    } else {
      for (DrawerStateListener listener : mStateListeners) {
        listener.onDrawerStateChangeFinished(getDrawerState());
      }
    }
  }

  private void notifyAnimating(DrawerState state) {
    int offsetPixels = getScrollX();
    float offset = 0;
    switch (state) {
    case SHOWING_RIGHT:
      // Offset is the fraction of the drawer revealed. Width 300 at scrollX 150 gives 0.5; left
      // width 200 at scrollX -50 gives 0.25. A zero width reports 0 instead of dividing.
      offset = (mRightDrawerWidth == 0) ? 0f : (float)offsetPixels / (float)mRightDrawerWidth;
      break;
    case SHOWING_LEFT:
      offset = (mLeftDrawerWidth == 0) ? 0f : -(float)offsetPixels / (float)mLeftDrawerWidth;
      break;
    }
    for (DrawerStateListener listener : mStateListeners) {
      listener.onDrawerAnimating(state, offset, offsetPixels);
    }
  }

  private void postNotifyStateListeners() {
    Handler handler = getHandler();
    // When not attached there is no Handler, and the notification is dropped.
    if (handler != null) {
      handler.post(mNotifyStateListenersRunnable);
    }
  }

  /**
   * A single Runnable is reused; each post runs it again and reports the state at run time.
   */
  private final Runnable mNotifyStateListenersRunnable = new Runnable() {
    @Override public void run() {
      notifyStateListeners();
    }
  };

  /**
   * Checks to see if a given x-coordinate is valid to be dragged. Normally, we allow all x-coords
   * provided that the currentX indicates that we are fully closed. However, if we're fully open,
   * we do not want to "grab" touch events on the visible VIEW. Instead we want those touches to
   * fall through to the hidden VIEW (so that the user can click on child views).
   */
  private boolean isTouchXCoordOnDraggableContent(float x) {
    int currentX = getScrollX();
    DrawerState currentState = getDrawerState();
    switch (currentState) {
      case SHOWING_RIGHT:
        // This is a somewhat obnoxious logic check because we're computing the value of targetX
        // given the current scroll X. Then we have to use that value to determine if this x
        // coordinate is enabled.
        return x < (getWidth() - currentX);
      case SHOWING_LEFT:
        // With the left drawer showing, the content starts at -currentX. For example, scrollX -200
        // accepts x > 200.
        return x > -currentX;
    }
    return true;
  }

  /**
   * Try to figure out which scrollX value matches an {@code targetX} that the drawer was
   * dragged to. This method will take into account if the drawer is even enabled,
   * lockdownSelection, and max/min extents.
   */
  private int roundScrollTargetToValidValue(int targetX) {
    int maxX = mRightDrawerWidth;
    int minX = -mLeftDrawerWidth;

    if (mAllowedVisibleDrawer > 0 || !isLeftDrawerEnabledInternal()) {
      minX = 0;
    }
    if (mAllowedVisibleDrawer < 0 || !isRightDrawerEnabledInternal()) {
      maxX = 0;
    }

    // Clamp. With right width 300, a target of 350 gives 300; a target of -50 while locked right
    // gives 0.
    return targetX > maxX ? maxX : (targetX < minX ? minX : targetX);
  }

  private boolean wasTouchAClick(float touchUpX, float touchUpY) {
    // -1 means this gesture has no tap candidate; one is set only on a down while a drawer is
    // open.
    if (mPossibleTapX < 0 || mPossibleTapY < 0) {
      return false;
    }
    int dx = (int) Math.abs(touchUpX - mPossibleTapX);
    int dy = (int) Math.abs(touchUpY - mPossibleTapY);
    // A tap must stay within the paging slop horizontally and the touch slop vertically.
    return (dx <= mHorizontalPagingTouchSlop && dy <= mVerticalScrollingTouchSlop);
  }

  private void startDrag(float x) {
    if (!mScroller.isFinished()) {
      mScroller.abortAnimation();
    }
    mLastTouchX = x;
    // Starting while a drawer is open locks the drag to that drawer's side.
    mIsBeingDragged = true;
    updateAllowedVisibleDrawer(getScrollX());
  }

  private void updateAllowedVisibleDrawer(int currentScrollX) {
    if (currentScrollX < 0) {
      mAllowedVisibleDrawer = -1;
    } else if (currentScrollX > 0) {
      mAllowedVisibleDrawer = 1;
    } else {
      mAllowedVisibleDrawer = 0;
    }
  }

  /**
   * Check if the x, y position touched is within a registered always-touchable view and if we
   * should let it fall through if it is.
   * (0,0) in x, y would be the top left of the DrawerDraggableContentLayout i.e. the coordinate
   * system is NOT relative to the screen.
   */
  private boolean shouldLetTouchFallThrough(int x, int y) {
    if (mAlwaysTouchableViews.isEmpty()) {
      return false;
    }
    int[] thisOffset = new int[2];

    getLocationInWindow(thisOffset);

    int[] vLoc = new int[2];
    for (View v : mAlwaysTouchableViews) {
      v.getLocationInWindow(vLoc);
      // Locations are made relative to this layout, which is the coordinate space of x and y.
      int leftXCoord = vLoc[0] - thisOffset[0];
      int topYCoord = vLoc[1] - thisOffset[1];
      Rect vRect = new Rect(
          leftXCoord,
          topYCoord,
          leftXCoord + v.getWidth(),
          topYCoord + v.getHeight());
      if (vRect.contains(x, y)) {
        return true;
      }
    }

    return false;
  }

  private void handleInterceptMove(float x, float y) {
    // mLastTouchX < 0 marks the gesture as not draggable. The cases are a down off the draggable
    // content, or a descendant that can scroll.
    if (mLastTouchX < 0 || mIsBeingDragged || !mSwipeToOpenEnabled) {
      return;
    }
    // Diffs are measured from the down point, since mLastTouchX and mLastTouchY only change in
    // startDrag. After the vertical slop is passed, a drag can start only if the finger comes back
    // within it.
    final int xDiff = (int) Math.abs(x - mLastTouchX);
    final int yDiff = (int) Math.abs(y - mLastTouchY);

    if (yDiff >= mVerticalScrollingTouchSlop) {
      mIsBeingDragged = false;
    } else if (xDiff > mHorizontalPagingTouchSlop &&
        xDiff * TOUCH_SLOP_INTERCEPT_MULTIPLIER > yDiff) {
      // if we can scroll horizontally in the opposite direction that the user
      // is dragging, cancel a possible drawer presentation.
      int dx = (int) (x - mLastTouchX);
      // checkV is false, so only descendants under the touch point are asked, not this layout.
      if (canScroll(/* v */ this, /* checkV */ false, dx, (int) x, (int) y)) {
        mLastTouchX = -1f;
      } else if (x < mLastTouchX && isRightDrawerEnabledInternal()) {
        startDrag(x);
      } else if (x > mLastTouchX && isLeftDrawerEnabledInternal()) {
        startDrag(x);
      } else if (getScrollX() != 0) {
        // This case handles if a leftDrawer is enabled and a rightDrawer is disabled, the user
        // can still close the drawer by swiping left.
        // This also handles disabling a drawer while in that drawer mode i.e. we'll want to
        // swipe-to-close.
        startDrag(x);
      }
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean isDraggableContentOffCenter;
    boolean handled = false;

    int action = ev.getAction();

    if (action == MotionEvent.ACTION_DOWN) {
      // Interceptor blocks are recomputed on every down, so drawer availability stays fixed for
      // the rest of the gesture.
      resetInterceptorBlocks(true);
    }

    if ((!isLeftDrawerEnabledInternal()) && (!isRightDrawerEnabledInternal())) {
      return handled;
    }

    final float x = ev.getX();
    final float y = ev.getY();

    isDraggableContentOffCenter = getScrollX() != 0;
    final boolean isTouchOnDraggableContent = isTouchXCoordOnDraggableContent(x);

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        mPossibleTapX = -1f;
        mPossibleTapY = -1f;
        if (!isTouchOnDraggableContent) {
          mLastTouchX = -1f;
          mIsBeingDragged = false;
          return handled;
        }
        mLastTouchX = x;
        mLastTouchY = y;
        // With a drawer open, touches on registered always-touchable views are left to the
        // children.
        if (isDraggableContentOffCenter && shouldLetTouchFallThrough((int) x, (int) y)) {
          mIsBeingDragged = false;
          return handled;
        }
        // A down during a settle animation catches the drawer where it is; startDrag aborts the
        // scroller.
        if (!mScroller.isFinished() || isDraggableContentOffCenter) {
          startDrag(x);

          if (isDraggableContentOffCenter) {
            mPossibleTapX = x;
            mPossibleTapY = y;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        handleInterceptMove(x, y);
        break;
    }
    // Returning true takes the rest of the gesture away from the children.
    handled = mIsBeingDragged;
    return handled;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean handled = false;
    final int action = ev.getAction();
    final float x = ev.getX();
    final float y = ev.getY();

    if (mIsBeingDragged || isTouchXCoordOnDraggableContent(x)) {
      handled = true;
      if (mVelocityTracker == null) {
        mVelocityTracker = VelocityTracker.obtain();
      }
      mVelocityTracker.addMovement(ev);

      switch (action) {
        case MotionEvent.ACTION_MOVE:
          if (mIsBeingDragged) {
            // scrollX moves opposite to the finger. For example, last 200 and x 180 gives dx 20,
            // which reveals more of the right drawer.
            int dx = (int) (mLastTouchX - x);
            mLastTouchX = x;
            int currentX = getScrollX();
            int targetX = roundScrollTargetToValidValue(currentX + dx);
            if (currentX != targetX) {
              scrollTo(targetX, false);

              // We may start to "show" a left or right drawer.
              if (mAllowedVisibleDrawer == 0 && Math.abs(targetX) > mBlockOtherDrawerDragThreshold) {
                updateAllowedVisibleDrawer(targetX);
              }
            }
          } else {
            handleInterceptMove(x, y);
          }
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          if (mIsBeingDragged) {
            mIsBeingDragged = false;

            if (wasTouchAClick(x, y)) {
              // A tap on the visible content while a drawer is open closes the drawer.
              setDrawerState(DrawerState.CLOSED, true);
            } else {
              final VelocityTracker velocityTracker = mVelocityTracker;
              // Velocity in pixels per second, capped at the maximum fling velocity.
              velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
              int initialVelocity = (int) velocityTracker.getXVelocity();

              if (Math.abs(initialVelocity) >= mMinFlingVelocity) {
                // Negated because scrollX moves opposite to the finger, so positive means toward
                // the right drawer.
                fling(-initialVelocity);
              } else {
                finishScroll(/* animated */ true);
              }
            }
          }
          // The tracker is obtained lazily and released at the end of every gesture.
          if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
          }
          break;
      }
    }

    return handled;
  }

  @Override
  public boolean canScrollHorizontally(int direction) {
    // Positive direction means scrollX can still grow toward the full right drawer width.
    if (direction > 0) {
      if (!isRightDrawerEnabledInternal()) {
        return false;
      }
      return getScrollX() < mRightDrawerWidth;
    } else if (direction < 0) {
      if (!isLeftDrawerEnabledInternal()) {
        return false;
      }
      return getScrollX() > -mLeftDrawerWidth;
    }
    return false;
  }

  @Override
  public boolean canScrollVertically(int direction) {
    return false;
  }

  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    if (v instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) v;
      final int scrollX = v.getScrollX();
      final int scrollY = v.getScrollY();
      final int count = group.getChildCount();
      // Count backwards - let topmost views consume scroll distance first.
      for (int i = count - 1; i >= 0; i--) {
        final View child = group.getChildAt(i);
        // The touch point is moved into the child's coordinates, including this group's scroll
        // offset.
        if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() &&
            y + scrollY >= child.getTop() && y + scrollY < child.getBottom() &&
            canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
          return true;
        }
      }
    }
    // The direction is negated because content scrolls opposite to finger motion.
    return checkV && ScrollabilityCompatUtils.canViewScrollHorizontally(v, -dx, x, y);
  }

  protected void finishScroll(boolean animated) {
    if (!mScroller.isFinished()) {
      mScroller.abortAnimation();
    }

    int currentX = getScrollX();
    DrawerState currentState = getDrawerState();
    int scrollBy = 0;

    switch (currentState) {
      case SHOWING_RIGHT:
        // Snaps to the nearer anchor, and a tie opens the drawer. With width 300, scrollX 150
        // opens (+150) and scrollX 140 closes (-140). A disabled drawer always closes.
        int distFromLeftAnchor = mRightDrawerWidth - currentX;
        int distFromCenterAnchor = currentX;

        if (distFromCenterAnchor >= distFromLeftAnchor &&
            isRightDrawerEnabledInternal()) {
          scrollBy = distFromLeftAnchor;
        } else {
          scrollBy = -distFromCenterAnchor;
        }
        break;
      case SHOWING_LEFT:
        int distFromRightAnchor = mLeftDrawerWidth + currentX;
        distFromCenterAnchor = -currentX;

        if (distFromCenterAnchor >= distFromRightAnchor &&
            isLeftDrawerEnabledInternal()) {
          scrollBy = -distFromRightAnchor;
        } else {
          scrollBy = distFromCenterAnchor;
        }
        break;
    }
    if (scrollBy != 0) {
      if (animated) {
        smoothScrollBy(scrollBy);
      } else {
        scrollBy(scrollBy, false);
      }
    } else if (animated) {
      notifyStateListeners();
    }
  }

  /**
   * @param preventInvalidate If true, we will not cause the UI thread to repaint the views.
   * If this is true, make sure to call {@link #postInvalidate} when the UI thread is ready
   */
  protected void scrollTo(int x, boolean preventInvalidate) {
    // computeScroll repaints through postInvalidate, so the invalidate calls from super.scrollTo
    // are suppressed here. Listeners are notified through a post instead of mid-frame.
    if (preventInvalidate) {
      mPreventInvalidate = true;
      // Vertical scroll is always forced to 0.
      super.scrollTo(x, 0); // Scroll the Y value to be zero!
      mPreventInvalidate = false;
      postNotifyStateListeners();
    } else {
      super.scrollTo(x, 0); // Scroll the Y value to be zero!
      notifyStateListeners();
    }
  }

  /**
   * @param preventInvalidate If true, we will not cause the UI thread to repaint the views.
   * If this is true, make sure to call {@link #postInvalidate} when the UI thread is ready
   */
  protected void scrollBy(int dx, boolean preventInvalidate) {
    scrollTo(getScrollX() + dx, preventInvalidate);
  }

  protected void smoothScrollTo(int x) {
    smoothScrollBy(x - getScrollX());
  }

  protected void smoothScrollBy(int dx) {
    if (!mScroller.isFinished()) {
      mScroller.abortAnimation();
    }

    // Duration comes from the calculator based on the distance dx.
    mScroller.startScroll(getScrollX(), 0, dx, 0, mScrollDurationCalculator.computeScrollDuration(dx));
    invalidate();
  }

  protected void fling(int initialVelocity) {
    int currentX = getScrollX();
    int targetX = 0;

    int minX = -mLeftDrawerWidth;
    int maxX = mRightDrawerWidth;

    if (mAllowedVisibleDrawer >= 0 && isRightDrawerEnabledInternal()) {
      if (mAllowedVisibleDrawer > 0 || !isLeftDrawerEnabledInternal()) {
        minX = 0;
      }
    } else {
      maxX = 0;
    }

    // Only do a scroll if we're actually scrolled already!
    if (initialVelocity > 0 && currentX > 0) {
      targetX = maxX;
    } else if (initialVelocity < 0 && currentX < 0) {
      targetX = minX;
    }

    smoothScrollTo(targetX);
  }

  @Override
  public void computeScroll() {
    // Keep on drawing until the animation has finished.
    if (mScroller.computeScrollOffset()) {
      int currX = mScroller.getCurrX();
      // Invalidation is suppressed here; postInvalidate requests the next frame instead.
      scrollTo(currX, true);
      postInvalidate();
    }
  }

  @Override
  public void invalidate(Rect dirty) {
    // All three invalidate overloads honor mPreventInvalidate.
    if (!mPreventInvalidate) {
      super.invalidate(dirty);
    }
  }

  @Override
  public void invalidate(int l, int t, int r, int b) {
    if (!mPreventInvalidate) {
      super.invalidate(l, t, r, b);
    }
  }

  @Override
  public void invalidate() {
    if (!mPreventInvalidate) {
      super.invalidate();
    }
  }
}

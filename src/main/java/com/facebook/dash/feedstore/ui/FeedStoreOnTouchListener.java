/*
 * Routes touches on the feed store pager through a GestureDetector. Scrolls drag the pager, and a
 * fling's horizontal velocity is kept and handed to the pager controller when the finger lifts or
 * the gesture is cancelled. Dragging and flinging apply only when there is no current card or the
 * card reports itself scrollable. Single taps reach the current card. On a card at rest on its
 * front, a tap counts only inside a centred rect shrunk from the container's hit rect.
 */
package com.facebook.dash.feedstore.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.dash.feedstore.model.FeedStoreCardConfig;
import com.facebook.pager.PagerViewController;
import com.facebook.pager.renderers.standard.StandardPagerViewRenderer;

/**
 * Handles touch events on the feed store pager: taps on the current card, and the gesture
 * detector for scrolling and flinging.
 */
public class FeedStoreOnTouchListener implements View.OnTouchListener {

  /**
   * Each side of the tap rect is this fraction of the container's. A 700 by 1000 container gives
   * 550 by about 786, inset by 75 and about 107.
   */
  private static final float SINGLE_TAP_HIT_RECT_SCALE = 0.78571427f;
  /**
   * Static scratch rects shared by every instance and refilled on each tap check.
   */
  private static RectF sSingleTapTouchRect = new RectF();
  private static Rect sTempRect = new Rect();

  private final View mPagerContainerView;
  private final GestureDetector mGestureDetector;
  private final PagerViewController mPagerViewController;
  private final PagerControllerGestureListener mPagerControllerGestureListener;
  private final StandardPagerViewRenderer<FeedStoreCardConfig, FeedStoreCard> mPagerViewRenderer;

  /**
   * Zeroed on each down and set only by an accepted fling, so touchEnd receives 0 for a drag that
   * ends without a fling.
   */
  private float mVelocityX = 0;

  public FeedStoreOnTouchListener(
      Context context,
      PagerViewController pagerViewController,
      StandardPagerViewRenderer<FeedStoreCardConfig, FeedStoreCard> pagerViewRenderer,
      View pagerContainerView) {
    mPagerViewController = pagerViewController;
    mPagerViewRenderer = pagerViewRenderer;
    mPagerContainerView = pagerContainerView;

    mPagerControllerGestureListener = new PagerControllerGestureListener();
    mGestureDetector = new GestureDetector(context, mPagerControllerGestureListener);
    // A long press would stop the detector from reporting later scrolls and the tap on release.
    mGestureDetector.setIsLongpressEnabled(false);
  }

  /**
   * Shrinks the container's hit rect, which is in its parent's coordinates, about its centre by
   * SINGLE_TAP_HIT_RECT_SCALE.
   */
  private void updateHitRect() {
    mPagerContainerView.getHitRect(sTempRect);
    sSingleTapTouchRect.set(sTempRect);

    float width = sSingleTapTouchRect.width() * SINGLE_TAP_HIT_RECT_SCALE;
    float height = sSingleTapTouchRect.height() * SINGLE_TAP_HIT_RECT_SCALE;
    float dx = (sSingleTapTouchRect.width() - width) / 2.0f;
    float dy = (sSingleTapTouchRect.height() - height) / 2.0f;

    sSingleTapTouchRect.inset(dx, dy);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The detector runs first because it reports a fling from the up event, so mVelocityX is
    // already set when touchEnd reads it below.
    boolean handled = mGestureDetector.onTouchEvent(event);
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      // Runs on every up or cancel, whether or not a drag started.
      mPagerViewController.touchEnd(mVelocityX);
    }
    return handled;
  }

  private class PagerControllerGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      // Returning true makes onTouch claim the down event, so the rest of the gesture is delivered
      // here.
      mVelocityX = 0;
      return true;
    }

    /**
     * True when there is no current card or the card is scrollable; only then do scrolls and
     * flings move the pager.
     */
    private boolean isCurrentCardLockingScroll() {
      FeedStoreCard currentCard = mPagerViewRenderer.getCurrentView();
      return (currentCard == null || currentCard.isScrollable());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (isCurrentCardLockingScroll()) {
        // touchStart is called once per drag, on the first scroll that finds the pager not already
        // dragging.
        if (mPagerViewController.getScrollState() != PagerViewController.ScrollState.DRAGGING) {
          mPagerViewController.touchStart();
        }
        // distanceX is the previous x minus the current x, so moving the finger left gives a
        // positive value.
        mPagerViewController.dragBy(distanceX);
      }
      // Returns false even after dragging, so a scroll on its own does not make onTouch return
      // true.
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (!isCurrentCardLockingScroll()) {
        // An ignored fling leaves mVelocityX at the 0 set in onDown.
        return false;
      }

      mVelocityX = velocityX;
      return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      boolean handled = false;

      FeedStoreCard currentCard = mPagerViewRenderer.getCurrentView();
      if (currentCard == null) {
        return handled;
      }

      // A card that is not at rest on its front takes any tap. One at rest on its front takes only
      // taps inside the shrunk centre rect.
      if (!currentCard.isAtRestShowingFront()) {
        currentCard.cardTapped();
      } else {
        float x = e.getX();
        float y = e.getY();

        // Recomputed on each tap so it follows the container's current size and position.
        updateHitRect();

        if (sSingleTapTouchRect.contains(x, y)) {
          currentCard.cardTapped();
        }
      }

      // Reports the tap as handled whenever a card exists, even if the tap fell outside the rect.
      return true;
    }

  }

}

package com.facebook.widget.images;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.facebook.ui.drawers.HorizontalScrollAwareView;

/**
 * Gallery that delays Gallery.onLayout calls if they occur too quickly after a paging event or while
 * the user is touching the gallery, so that relayouts don't interrupt paging through it.
 */
public class GalleryWithSwipingFix extends Gallery implements HorizontalScrollAwareView {
  // The drawer also has some touch events that it eats up before it passes over events to the gallery for swipe recognition
  // We'll ignore those events from the drawers if the last page-changed event was that many miliseconds ago
  private static final int OUTER_HORIZONTAL_SWIPE_DELAY = 1000;
  // The time from the last change event after which we'll allow onLayout calls
  // to propogate through
  private static final int LAYOUT_DELAY = 250;
  private long lastScrollChangeEvent = 0;
  private int lastKnownPosition = 0;
  private int lastKnownPositionLeft = 0;
  private Handler mHandler;

  public GalleryWithSwipingFix(Context context) {
    super(context);
    initGalleryWithSwipingFix();
  }

  public GalleryWithSwipingFix(Context context, AttributeSet attrs) {
    super(context, attrs);
    initGalleryWithSwipingFix();
  }

  public GalleryWithSwipingFix(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initGalleryWithSwipingFix();
  }

  private void initGalleryWithSwipingFix() {
    // The main looper makes deferred layouts run on the UI thread.
    this.mHandler = new Handler(Looper.getMainLooper());
  }

  private boolean layoutDisabled;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only DOWN blocks layout, and only UP or CANCEL re-enables it. MOVE and other actions leave
    // the flag as it is.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      this.layoutDisabled = true;
    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      this.layoutDisabled = false;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean canScrollHorizontally(int direction, int touchX, int touchY) {
    // Shortly after a scroll we always claim the horizontal swipe so the
    // outer drawer ignores it; otherwise only while there is an item in that direction

    boolean result = true;
    long now = SystemClock.elapsedRealtime();
    if (now - lastScrollChangeEvent > OUTER_HORIZONTAL_SWIPE_DELAY) {
      int currentItem = getSelectedItemPosition();
      if (direction < 0) {
        if (currentItem <= 0) {
          result = false;
        }
      } else {
        // An empty gallery also yields false in both directions, since the position is then below
        // zero.
        if (currentItem >= getCount() - 1) {
          result = false;
        }
      }
    }

    return result;
  }

  @Override
  protected void onLayout(
      boolean changed,
      int l,
      int t,
      int r,
      int b) {
    long now = SystemClock.elapsedRealtime();
    // Layout runs only once 250 ms have passed since the selected view last moved and no touch is
    // in progress. Otherwise it is deferred, so relayouts don't jump the gallery mid-swipe.
    if (now - lastScrollChangeEvent > LAYOUT_DELAY && !layoutDisabled) {
      super.onLayout(changed, l, t, r, b);
    } else {
      scheduleLayout();
    }
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    int newPosition = getSelectedItemPosition();
    int positionLeft = getSelectedView().getLeft();
    // The timestamp moves only when the selection or its left edge actually changes. Scroll
    // callbacks with unchanged values don't extend the delay.
    if (newPosition != lastKnownPosition || positionLeft != lastKnownPositionLeft) {
      lastKnownPosition = newPosition;
      lastKnownPositionLeft = positionLeft;
      lastScrollChangeEvent = SystemClock.elapsedRealtime();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Drop any pending layout and reset the scroll and touch state.
    cancelScheduledLayout();
    // Zero makes the time check pass at once, so a reattached view lays out without waiting.
    lastScrollChangeEvent = 0;
    layoutDisabled = false;
    super.onDetachedFromWindow();
  }

  private void scheduleLayout() {
    // Cancelling first keeps at most one pending layout, and each new deferral pushes it a full
    // LAYOUT_DELAY later.
    cancelScheduledLayout();
    mHandler.postDelayed(mLayoutRunnable, LAYOUT_DELAY);
  }

  private void cancelScheduledLayout() {
    mHandler.removeCallbacks(mLayoutRunnable);
  }

  private void maybeDoLayout() {
    long now = SystemClock.elapsedRealtime();
    if (now - this.lastScrollChangeEvent > LAYOUT_DELAY && !layoutDisabled) {
      // This requests a normal layout pass rather than calling super.onLayout directly, so
      // onLayout checks the delay and touch state again.
      requestLayout();
    } else {
      // Still too soon after a scroll or during a touch, so reschedule and check again later.
      scheduleLayout();
    }
  }

  private final Runnable mLayoutRunnable = new Runnable() {
    @Override
    public void run() {
      maybeDoLayout();
    }
  };
}

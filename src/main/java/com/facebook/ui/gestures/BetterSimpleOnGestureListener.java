/*
 * Passes a double tap on to onSmartDoubleTap, which subclasses override, only when the second
 * touch lifts within 200 ms of going down; the down time is kept between calls in one field.
 */
package com.facebook.ui.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.common.time.RealtimeSinceBootClock;

/**
 * Overrides onDoubleTapEvent and keeps track of timing to prevent false alarms
 */
public class BetterSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

  private static final long DOUBLE_TAP_ACTION_INTERVAL_THRESHOLD = 200; // ms
  private long mDoubleTapDownTime;

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    long currentTime = new RealtimeSinceBootClock().now();

    boolean onDoubleTapEventConsumed = false;

    if (e.getAction() == MotionEvent.ACTION_DOWN) {
      mDoubleTapDownTime = currentTime;
    } else if (e.getAction() == MotionEvent.ACTION_UP) {
      if ((currentTime - mDoubleTapDownTime) <= DOUBLE_TAP_ACTION_INTERVAL_THRESHOLD) {
        // Reset so a stray up with no new down measures against zero and fails the check.
        mDoubleTapDownTime = 0;
        onDoubleTapEventConsumed = onSmartDoubleTap(e);
      }
    }

    return onDoubleTapEventConsumed;
  }

  public boolean onSmartDoubleTap(MotionEvent e) {
    return false;
  }
}

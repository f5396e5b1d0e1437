package com.facebook.common.ui.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Wraps several touch delegates and only terminates the list of touch delegates when an event
 * is actually handled.
 */
public class CompoundTouchDelegate extends TouchDelegate {
  private final TouchDelegate[] touchDelegates;

  public CompoundTouchDelegate(View view, TouchDelegate... touchDelegates) {
    // We pass in an empty rect because this touch delegate is just pure wrapper around other
    // delegates. We don't really need a rectangle since we're always going to say this is the
    // target.
    super(new Rect(), view);

    this.touchDelegates = touchDelegates;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Delegates are asked in array order and the first to return true ends the loop, so later ones
    // never see that event. With none handling it, or an empty array, the result is false.
    for (TouchDelegate touchDelegate : this.touchDelegates) {
      if (touchDelegate.onTouchEvent(event)) {
        return true;
      }
    }

    return false;
  }
}

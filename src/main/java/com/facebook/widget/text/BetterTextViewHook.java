package com.facebook.widget.text;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Behaviour added to a TextView from outside: the view forwards its touch events and draws to the
 * hook.
 */
public interface BetterTextViewHook {

  /**
   * @return true if the hook consumed the event
   */
  boolean onTouchEvent(MotionEvent event);

  void onDraw(Canvas canvas);
}

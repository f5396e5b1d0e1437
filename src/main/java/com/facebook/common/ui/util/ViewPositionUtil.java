package com.facebook.common.ui.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Various functions around calculating positions/intersections of a view and/or a motion event.
 */
public class ViewPositionUtil {
  public static boolean isMotionEventInView(MotionEvent motionEvent, View view) {
    Rect rect = new Rect();
    int[] location = new int[2];

    view.getHitRect(rect);

    // Moves the hit rect to the view's screen position so it can be compared with the raw,
    // screen-relative event coordinates.
    view.getLocationOnScreen(location);
    rect.offsetTo(location[0], location[1]);

    int x = (int)motionEvent.getRawX();
    int y = (int)motionEvent.getRawY();

    return rect.contains(x, y);
  }
}

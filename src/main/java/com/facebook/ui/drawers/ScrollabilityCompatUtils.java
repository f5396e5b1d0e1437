package com.facebook.ui.drawers;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Whether a view scrolls horizontally, asking a {@link HorizontalScrollAwareView} with the touch
 * point and any other view through the platform.
 */
class ScrollabilityCompatUtils {

  private ScrollabilityCompatUtils() {
  }

  static boolean canViewScrollHorizontally(View view, int direction, int touchX, int touchY) {
    if (view instanceof HorizontalScrollAwareView) {
      return ((HorizontalScrollAwareView) view).canScrollHorizontally(direction, touchX, touchY);
    }
    return ViewCompat.canScrollHorizontally(view, direction);
  }
}

package com.facebook.ui.drawers;

/**
 * A view that tells whether it scrolls horizontally from a given touch point, so a drawer leaves
 * such swipes to it.
 */
public interface HorizontalScrollAwareView {

  /**
   * @param direction negative to check scrolling left, positive to check scrolling right
   * @param touchX the touch point in the view's coordinates
   */
  boolean canScrollHorizontally(int direction, int touchX, int touchY);
}

/*
 * Scrolling callbacks for a drag entering or leaving a scroll area.
 */
package com.facebook.dash.launchables.view;

public interface DragScroller {
  public boolean onEnterScrollArea(int x, int y, int direction);
  public boolean onExitScrollArea();
  public void scrollLeft(boolean animate);
  public void scrollRight(boolean animate);
}

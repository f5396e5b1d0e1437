package com.facebook.ui.touch;

/**
 * Implementations feed their touch events to the attached detector.
 */
public interface SwipeableLayout {
  /*
   * Attach a drag detector, connecting the layout to the logic.
   */
  public void attachDragDetector(DragMotionDetector detector);

  /*
   * Remove reference to drag detector.
   */
  public void detachDragDetector();
}

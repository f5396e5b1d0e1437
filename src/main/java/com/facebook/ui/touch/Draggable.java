package com.facebook.ui.touch;

/**
 * A controllable object that can process arbitrary drag events
 */
public interface Draggable {

    // drive from onTouchEvent(MotionEvent)
    public void onDragStart(float x, float y);
    public void onDragMove(float x, float y);
    /**
     * dragType is a DragMotionDetector drag constant, or 0 if unconfirmed.
     */
    public void onDragEnd(float x, float y, int dragType);

    // call to onClick when not in a drag motion
    public void onClick(float x, float y);

}

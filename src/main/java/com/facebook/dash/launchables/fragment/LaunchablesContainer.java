package com.facebook.dash.launchables.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragLayer;
import com.facebook.dash.launchables.view.DropTarget;

import javax.annotation.Nullable;

/**
 * The root view of {@link LaunchablesFragment} and its drag layer. An interceptor that the
 * fragment sets sees every touch before the children do and may take the gesture. As the drag
 * controller's default drop target, it takes the items dropped outside every other target, which
 * their source then removes.
 */
public class LaunchablesContainer extends DragLayer implements DropTarget {

  @Nullable private View.OnTouchListener mInterceptor;

  public LaunchablesContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The listener whose true answer takes the gesture from the children. null removes it.
   */
  public void setInterceptor(@Nullable View.OnTouchListener interceptor) {
    mInterceptor = interceptor;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Both see every event: the drag controller follows the touch and the interceptor the menu
    // gestures.
    boolean dragging = super.onInterceptTouchEvent(ev);
    boolean intercepted = mInterceptor != null && mInterceptor.onTouch(this, ev);
    return dragging || intercepted;
  }

  @Override
  public boolean isDropEnabled() {
    return true;
  }

  @Override
  public void onDrop(DragObject dragObject) {
    dragObject.dragViewCleanupPostAnimationType =
        DragController.EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION;
  }

  @Override
  public void onDragEnter(DragObject dragObject) {
  }

  @Override
  public void onDragOver(DragObject dragObject) {
  }

  @Override
  public void onDragExit(DragObject dragObject) {
  }

  @Override
  public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
  }

  @Override
  public DropTarget getDropTargetDelegate(DragObject dragObject) {
    return null;
  }

  @Override
  public boolean acceptDrop(DragObject dragObject) {
    return true;
  }

  @Override
  public void getLocationInDragLayer(int[] loc) {
    getLocationInDragLayer(this, loc);
  }
}

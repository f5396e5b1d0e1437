package com.facebook.dash.launchables.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.widget.CustomFrameLayout;

/**
 * A button that is a drop target. The drag controller passes it over unless it is active, which
 * its subclass decides when a drag starts.
 */
public abstract class ButtonDropTarget extends CustomFrameLayout
    implements DropTarget, DragController.DragListener {

  protected final IconViewRenderer mIconViewRenderer;
  protected LaunchablesFragment mLaunchables;
  protected boolean mActive;

  public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mIconViewRenderer = getInjector().getInstance(IconViewRenderer.class);
  }

  public void setup(DragController dragController, LaunchablesFragment launchables) {
    mLaunchables = launchables;
    dragController.addDropTarget(this);
  }

  @Override
  public void onDragEnd() {
  }

  @Override
  public boolean isDropEnabled() {
    return mActive;
  }

  @Override
  public void onDragOver(DragObject d) {
  }

  @Override
  public DropTarget getDropTargetDelegate(DragObject d) {
    return null;
  }

  @Override
  public void getLocationInDragLayer(int[] loc) {
    mLaunchables.getDragLayer().getLocationInDragLayer(this, loc);
  }

  protected boolean isApplication(DragObject d) {
    return d.dragInfo instanceof ApplicationInfo;
  }

  /**
   * The rect, in drag layer coordinates, of a viewWidth x viewHeight view centred on the
   * width x height area at this button's top left corner.
   */
  protected Rect getIconRect(int viewWidth, int viewHeight, int width, int height) {
    int[] loc = new int[2];
    getLocationInDragLayer(loc);
    int left = loc[0] + (width - viewWidth) / 2;
    int top = loc[1] + (height - viewHeight) / 2;
    return new Rect(left, top, left + viewWidth, top + viewHeight);
  }
}

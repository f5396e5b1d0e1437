package com.facebook.dash.launchables.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.R;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.springs.SpringSystem;
import com.facebook.widget.CustomFrameLayout;

/**
 * The row of shortcuts and folders under the pages, in its {@link CellLayout}. A tap launches the
 * item under it and a long press drags it. A drag over the dock is handed to the pager, which
 * then drops into the dock's cells.
 */
public class LaunchablesDock extends CustomFrameLayout
    implements DropTarget, DragController.DragListener {

  private final GestureDetector mGestureDetector;
  private final int[] mTempXY = new int[2];
  private CellLayout mCellLayout;
  private LaunchablesFragment mLaunchables;
  private LaunchablesPager mPager;

  public LaunchablesDock(Context context, AttributeSet attrs) {
    super(context, attrs);
    mGestureDetector = new GestureDetector(context, new DockGestureListener());
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mCellLayout = (CellLayout) findViewById(R.id.cell_layout);
  }

  /**
   * Joins the dock to the fragment's drags. The dock bar, over the dock's middle column, handles
   * its own touches and drops.
   */
  public void setup(LaunchablesFragment launchables, DockBar dockBar) {
    mLaunchables = launchables;
    mPager = launchables.getPager();
    mCellLayout.setup(new DragEnforcer(launchables),
        getInjector().getInstance(SpringSystem.class), CellLayout.CellArrangement.FREEFORM);
    DragController dragController = launchables.getDragController();
    dragController.addDragListener(this);
    dragController.addDropTarget(this);
  }

  public CellLayout getCellLayout() {
    return mCellLayout;
  }

  /**
   * Pressed from the down to the end of the gesture, so the fragment keeps the touched icon
   * selected.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mGestureDetector.onTouchEvent(event);
    int action = event.getActionMasked();
    setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      IconView.clearAllSelected();
    }
    return true;
  }

  @Override
  public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
  }

  @Override
  public void onDragEnd() {
    mPager.setInDockArea(false);
  }

  @Override
  public boolean isDropEnabled() {
    return !mPager.isManagingPages();
  }

  @Override
  public void onDragEnter(DragObject d) {
    mPager.setInDockArea(true);
    toDockCoordinates(d, 1);
    mPager.onDragEnter(d);
    toDockCoordinates(d, -1);
  }

  @Override
  public void onDragOver(DragObject d) {
    toDockCoordinates(d, 1);
    mPager.onDragOver(d);
    toDockCoordinates(d, -1);
  }

  /**
   * A drag that goes on leaves the dock area; a drop that follows keeps it until the drag ends.
   */
  @Override
  public void onDragExit(DragObject d) {
    toDockCoordinates(d, 1);
    mPager.onDragExit(d);
    toDockCoordinates(d, -1);
    if (!d.dragComplete) {
      mPager.setInDockArea(false);
    }
  }

  @Override
  public boolean acceptDrop(DragObject d) {
    toDockCoordinates(d, 1);
    boolean accepted = mPager.acceptDrop(d);
    toDockCoordinates(d, -1);
    return accepted;
  }

  @Override
  public void onDrop(DragObject d) {
    toDockCoordinates(d, 1);
    mPager.onDrop(d);
    toDockCoordinates(d, -1);
  }

  @Override
  public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
  }

  @Override
  public DropTarget getDropTargetDelegate(DragObject d) {
    return null;
  }

  @Override
  public void getLocationInDragLayer(int[] loc) {
    mLaunchables.getDragLayer().getLocationInDragLayer(this, loc);
  }

  /**
   * The pager reads the point of a drag over the dock's cells in the dock's coordinates, and the
   * drag controller gives it in the drag layer's: direction 1 moves it into the dock's, -1 back.
   */
  private void toDockCoordinates(DragObject d, int direction) {
    getLocationInDragLayer(mTempXY);
    d.x -= direction * mTempXY[0];
    d.y -= direction * mTempXY[1];
  }

  private class DockGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      CellLayout.CellInfo cellInfo = mCellLayout.getTag();
      if (cellInfo != null && cellInfo.cell != null) {
        View cell = cellInfo.cell;
        mLaunchables.launchItemInfo(cell, (ItemInfo) cell.getTag(),
            LaunchablesPager.DOCK_PAGE_INDEX);
      }
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      CellLayout.CellInfo cellInfo = mCellLayout.getTag();
      if (cellInfo != null && cellInfo.cell != null && mLaunchables.isDraggingEnabled()
          && !mLaunchables.getDragController().isDragging()) {
        IconView.clearAllSelected();
        cellInfo.page = LaunchablesPager.DOCK_PAGE_INDEX;
        mPager.startDrag(cellInfo);
      }
    }
  }
}

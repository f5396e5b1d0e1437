package com.facebook.dash.launchables.view;

import android.graphics.PointF;
import android.graphics.Rect;

import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.debug.log.BLog;

/**
 * A view that a dragged item can be dropped on. The {@link DragController} finds it by its hit
 * rect, tells it when a drag enters, moves over and leaves it, and drops the item on it when it
 * accepts the drop.
 */
public interface DropTarget {

  /**
   * What the {@link DragController} knows of the drag under way. x and y are the touch point in
   * drag layer coordinates.
   */
  class DragObject {
    public int x = -1;
    public int y = -1;

    /** Where the first touch was inside the dragged view. */
    public int xOffset = -1;
    public int yOffset = -1;

    /** Set before the last onDragExit, when a drop follows it. */
    public boolean dragComplete = false;

    /** Set when the drag ended without being dropped on a target that took it. */
    public boolean cancelled = false;

    /** Set for a drop that no touch made. */
    public boolean simulated = false;

    public DragView dragView = null;
    public Object dragInfo = null;
    public DragSource dragSource = null;

    /**
     * Set by the target that took the drop: whether its animation takes the drag view away, or
     * the drag view goes at once. Left unset, the drag view is the target's to remove.
     */
    public DragController.EndDragAnimationType dragViewCleanupPostAnimationType = null;
  }

  /**
   * Counts the drag enter and exit calls that one drop target gets. They must alternate: a second
   * enter, or an exit with no enter, is logged. The count starts again with each drag.
   */
  class DragEnforcer implements DragController.DragListener {
    private static final Class<?> TAG = DragEnforcer.class;

    private int mDragParity = 0;

    public DragEnforcer(LaunchablesFragment launchables) {
      launchables.getDragController().addDragListener(this);
    }

    public void onDragEnter() {
      mDragParity++;
      if (mDragParity != 1) {
        BLog.e(TAG, "onDragEnter: drag contract violated, parity " + mDragParity);
      }
    }

    public void onDragExit() {
      mDragParity--;
      if (mDragParity != 0) {
        BLog.e(TAG, "onDragExit: drag contract violated, parity " + mDragParity);
      }
    }

    @Override
    public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
      mDragParity = 0;
    }

    @Override
    public void onDragEnd() {
    }
  }

  /**
   * Whether this target takes part in the drag now. A disabled target is passed over.
   */
  boolean isDropEnabled();

  /**
   * Handles the drop of the item. Called only after acceptDrop returned true.
   */
  void onDrop(DragObject dragObject);

  void onDragEnter(DragObject dragObject);

  void onDragOver(DragObject dragObject);

  void onDragExit(DragObject dragObject);

  /**
   * Handles an item flung towards this target, the controller's fling-to-delete target.
   */
  void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

  /**
   * A target that should take the drag in this one's place, or null.
   */
  DropTarget getDropTargetDelegate(DragObject dragObject);

  boolean acceptDrop(DragObject dragObject);

  /** The hit rect in the parent's coordinates, as {@link android.view.View#getHitRect}. */
  void getHitRect(Rect outRect);

  /** This target's top left corner in drag layer coordinates. */
  void getLocationInDragLayer(int[] loc);
}

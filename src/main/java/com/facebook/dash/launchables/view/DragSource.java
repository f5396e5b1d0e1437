package com.facebook.dash.launchables.view;

import android.view.View;

/**
 * Interface defining an object that can originate Drag'n'Drop operations.
 */
public interface DragSource {
  /**
   * Whether items dragged from this source may be flung to delete. onFlingToDeleteCompleted
   * signals the end of such a fling.
   */
  public boolean supportsFlingToDelete();

  public void onFlingToDeleteCompleted();

  /**
   * Indicates the drag operation has end.
   *
   * @param target The object in which the item has been dropped.
   * @param d The DragObject controlling the drag operation.
   * @param isFlingToDelete Indicates if the item was flung to the fling-to-delete target
   * @param success Indicates if the drag was success
   *
   * @see com.facebook.dash.launchables.view.DropTarget#onDrop(DropTarget.DragObject)
   * @see com.facebook.dash.launchables.view.DropTarget#onDragEnter(DropTarget.DragObject)
   * @see com.facebook.dash.launchables.view.DropTarget.DragObject
   */
  public void onDropCompleted(View target, DropTarget.DragObject d,
          boolean isFlingToDelete, boolean success);
}

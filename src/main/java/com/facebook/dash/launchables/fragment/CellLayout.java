package com.facebook.dash.launchables.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.R;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.util.LaunchablesSpringConfig;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.debug.log.BLog;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringSystem;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This class represents a grid of items organized into cells, each of a fixed
 * width and height.
 */
public class CellLayout extends ViewGroup {
  /**
   * Defines how items are placed in the cells.
   */
  public static enum CellArrangement {
    /** Items may sit in any cell. */
    FREEFORM,

    /**
     * Items are packed row by row, so that all free cells come after the
     * occupied ones.
     */
    PACKED_HORIZONTAL,
  }

  /**
   * Defines the type of drag and drop event that takes place on a CellLayout.
   */
  public static enum DragDropEvent {
    /** A drag is being moved over a CellLayout. */
    DRAG_OVER,
    /**
     * A dragged item has been dropped in a CellLayout (maybe the same where it
     * originated) at a free location.
     */
    DROP,
    /**
     * A dragged item has been dropped, and it came from another CellLayout.
     */
    DROP_EXTERNAL,
    /**
     * A dragged item has been dropped onto an item that accepts it.
     */
    ACCEPT_DROP,
  };

  public static final class CellInfo {
    /**
     * Value for cellX and cellY to indicate that the requested position is
     * invalid.
     */
    public static final int INVALID_CELL = -1;

    /** View under the touch point, or null if there is none. */
    public View cell;

    /**
     * Cell under the touch point.
     */
    public int cellX = -1;
    public int cellY = -1;

    /**
     * Current page (or home screen). Used by drag-drop.
     */
    public int page;

    @Override
    public String toString() {
      return "Cell[view=" + (cell == null ? "null" : cell.getClass())
          + ", x=" + cellX + ", y=" + cellY + ", page=" + page + "]";
    }
  }

  /**
   * Holds info on where to draw an additional blank space in a row or column of
   * the grid.
   */
  private static final class SeparatorInfo {
    /**
     * The row or column where we'll draw the divider.
     */
    public static final int INVALID_POSITION = -1;
    public int xPosition = INVALID_POSITION;
    public int yPosition = INVALID_POSITION;

    /**
     * Extra padding of the container while the separator is shown.
     */
    public Rect containerPaddingOffsets;

    @Override
    public String toString() {
      return "[Separator xPosition=" + xPosition + " yPosition=" + yPosition
          + " padding=" + containerPaddingOffsets.toString() + "]";
    }
  }

  public static class LayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * Indicates whether an item that occupies cellX,cellY can be re-ordered.
     */
    public boolean canReorder;

    /**
     * Current position in the grid, maybe not in the right place.
     */
    public int cellX;
    public int cellY;

    /** Set when the item has been dropped. */
    public boolean dropped;

    /**
     * Is this item currently locked to the grid? Only locked items are hit by
     * touches and get their position from setup(); unlocked items are moved
     * by the reorder animation.
     */
    public boolean isLockedToGrid = true;

    /**
     * Real layout params. These coordinates are used in onLayout().
     */
    int x, y;
    /**
     * Last saved cell, reused across saveSnapshot() calls.
     */
    public LayoutParams snapshot;

    /**
     * Fills the parent only until setup() overwrites width and height with the cell size.
     */
    public LayoutParams(int cellX, int cellY) {
      super(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
      this.cellX = cellX;
      this.cellY = cellY;
    }

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }

    public LayoutParams(LayoutParams source) {
      super(source);
      copy(source);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public void setWidth(int width) {
      this.width = width;
    }

    public int getWidth() {
      return width;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public int getHeight() {
      return height;
    }

    public void setX(int x) {
      this.x = x;
    }

    public int getX() {
      return x;
    }

    public void setY(int y) {
      this.y = y;
    }

    public int getY() {
      return y;
    }

    public void setup(int cellWidth, int cellHeight,
        int widthGap, int heightGap,
        int hStartPadding, int vStartPadding) {
      setup(cellWidth, cellHeight, widthGap, heightGap,
          hStartPadding, vStartPadding, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Offsets are non-zero only while a separator is shown: each column step shrinks by
     * widthGapOffset and cells after the separator shift by one column. Example: cellWidth 100,
     * widthGap 13, widthGapOffset 28, hStartPadding 20, paddingOffsetLeft 0, cellX 2 after the
     * separator gives x = 20 + 3 * 85 = 275.
     */
    public void setup(int cellWidth, int cellHeight,
        int widthGap, int heightGap,
        int hStartPadding, int vStartPadding,
        int widthGapOffset, int heightGapOffset,
        int cellXOffset, int cellYOffset, int paddingOffsetLeft,
        int paddingOffsetTop) {
      // Unlocked children keep their x, y, width and height, which the reorder spring drives.
      if (isLockedToGrid) {
        int myCellHSpan = 1;
        int myCellVSpan = 1;

        // Every item spans exactly one cell; margins are taken out of the cell size and added to
        // the position.
        width = myCellHSpan * cellWidth
            - leftMargin - rightMargin;
        height = myCellVSpan * cellHeight
            - topMargin - bottomMargin;

        // Without a separator or margins: cellWidth 100, widthGap 10, padding 20, cellX 2 gives x
        // = 20 + 2 * 110 = 240.
        x = hStartPadding + paddingOffsetLeft
            + (cellX + cellXOffset) * (cellWidth + widthGap
                - widthGapOffset)
            + leftMargin;
        y = vStartPadding + paddingOffsetTop
            + (cellY + cellYOffset) * (cellHeight + heightGap
                - heightGapOffset)
            + topMargin;
      }
    }

    public void saveSnapshot() {
      if (snapshot == null) {
        snapshot = new LayoutParams(this);
      }
      snapshot.copy(this);
    }

    /**
     * Copies only the cell coordinates and reports whether they changed; pixel position and size
     * are not part of the snapshot.
     */
    private boolean copy(LayoutParams copied) {
      boolean changed = false;
      if (cellX != copied.cellX || cellY != copied.cellY) {
        changed = true;
        cellX = copied.cellX;
        cellY = copied.cellY;
      }
      return changed;
    }

    public boolean restoreSnapshot() {
      return snapshot == null ? false : copy(snapshot);
    }

    public String toString() {
      return "(" + this.cellX + ", " + this.cellY + ")";
    }
  }

  /** Paint used to draw debug borders. */
  private final Paint mPaint = new Paint();

  /** Info for the last touched cell. */
  private final CellInfo mCellInfo = new CellInfo();

  /** Temporary variables to avoid gc. */
  private final int[] mTmpXY = new int[2];

  private final int[] mTmpPoint = new int[2];

  /** Temporary variables to avoid gc. */
  private final Rect mTmpRect1 = new Rect();

  /** Temporary variables to avoid gc. */
  private final Rect mTmpRect2 = new Rect();

  /** Style of item placement in this cell layout. */
  private CellArrangement mCellArrangement;

  /** Size of a cell in the grid. */
  private int mCellWidth;

  private int mCellHeight;

  /** Gap between cells. */
  private int mWidthGap;

  private int mHeightGap;

  /** Default size for app icons in the launcher, in pixels. */
  private int mAppIconSize;

  /** Creates the springs used by reorder animations. */
  private SpringSystem mSpringSystem;

  /** Used to ensure drag events come is balance: enter, exit, enter, exit, ... */
  private DropTarget.DragEnforcer mDragEnforcer;

  private boolean mDragging = false;
  private SeparatorInfo mSeparator;

  /** Number of columns and rows in the grid. */
  private int mCountX;

  private int mCountY;

  /** Used in restoreSnapshot / saveSnapshot. */
  private boolean[][] mSnapshot;

  /**
   * Holds which cells in the grid are occupied.
   */
  private boolean[][] mOccupied;

  /** Whether a drag currently overlaps this layout. */
  private boolean mIsDragOverlapping;

  /** If there's an icon under finger, then true. */
  private boolean mLastDownOnOccupiedCell;

  /** Cell under the current drag; -1 when there is none. */
  private final int[] mDragCell = new int[2];

  /**
   * Springs of the children that are animating to a new cell.
   */
  private Map<CellLayout.LayoutParams, Spring> mReorderAnimators = Maps.newHashMap();

  public CellLayout(Context context) {
    this(context, null);
  }

  public CellLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CellLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Resources r = getResources();

    mCellWidth = r.getDimensionPixelSize(R.dimen.cell_width);
    mCellHeight = r.getDimensionPixelSize(R.dimen.cell_height);
    mAppIconSize = r.getDimensionPixelSize(R.dimen.app_icon_size);
    mCellArrangement = CellArrangement.FREEFORM;
    // Gaps are -1 until the first onMeasure() computes them from the available space.
    mWidthGap = mHeightGap = -1;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (LaunchablesFragment.DEBUG) {
      int count = getChildCount();

      mPaint.reset();
      mPaint.setColor(Color.RED);
      mPaint.setStyle(Paint.Style.STROKE);
      mPaint.setStrokeWidth(2.0f);
      for (int i = count - 1; i >= 0; i--) {
        final View child = getChildAt(i);
        mTmpRect1.set(child.getLeft(), child.getTop(),
            child.getRight(), child.getBottom());
        canvas.drawRect(mTmpRect1, mPaint);
      }
    }
  }

  @Override
  public android.view.ViewGroup.LayoutParams generateLayoutParams(
      AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected android.view.ViewGroup.LayoutParams generateLayoutParams(
      android.view.ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  public void setup(DropTarget.DragEnforcer dragEnforcer, SpringSystem springSystem,
      CellArrangement cellArrangement) {
    mDragEnforcer = dragEnforcer;
    mSpringSystem = springSystem;
    mCellArrangement = cellArrangement;
  }

  public void prepareChildForDrag(View child) {
    markCellsAsUnoccupiedForView(child);
  }

  /** Adds a view to a cell inside the grid, optionally marking it occupied. */
  public boolean addViewAt(View view, int index, int cellX, int cellY,
      boolean markCells) {
    boolean result = false;
    // Out-of-range cells add nothing and return false.
    if (cellX >= 0 && cellX < mCountX && cellY >= 0 && cellY < mCountY) {
      LayoutParams lp = new LayoutParams(cellX, cellY);
      result = addViewAt(view, index, lp, markCells);
    }
    return result;
  }

  /**
   * A view that still has a parent cannot be added, so it is detached first. This overload always
   * returns true and does not check that the cell is inside the grid.
   */
  public boolean addViewAt(View view, int index, LayoutParams layout,
      boolean markCells) {
    // Make sure we're removed from parent if present.
    final ViewParent parent = view.getParent();
    if (parent instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) parent;
      group.removeView(view);
    }

    addView(view, index, layout);

    if (markCells) {
      markCellsAsOccupiedForView(view);
    }

    return true;
  }

  /**
   * Occupancy is cleared after removal using the cell still stored in the view's LayoutParams.
   */
  public void removeView(View view, boolean markCells) {
    removeView(view);
    if (markCells) {
      markCellsAsUnoccupiedForView(view);
    }
  }

  /**
   * Marks every cell as free before removing all children.
   */
  public void removeAllViews() {
    // Needs setGridSize() to have been called first, since mOccupied is sized from it.
    for (int x = 0; x < mCountX; x++) {
      Arrays.fill(mOccupied[x], false);
    }

    super.removeAllViews();
  }

  public void onDropChild(View child) {
    if (child != null) {
      LayoutParams lp = (LayoutParams) child.getLayoutParams();
      lp.dropped = true;
      child.requestLayout();
    }
  }

  public boolean hasVacantArea() {
    return findVacantArea(null) != null;
  }

  /**
   * Returns the x and y grid coordinates of the first vacant cell.
   * 
   * @param result
   *          Previously returned value to possibly recycle.
   * @return The X, Y cell of a vacant area, or null if there is none.
   */
  public int[] findVacantArea(@Nullable int[] result) {
    final boolean[][] occupied = mOccupied;
    final int childCount = getChildCount();

    for (int x = 0; x < mCountX; x++) {
      for (int y = 0; y < mCountY; y++) {
        switch (mCellArrangement) {
        case PACKED_HORIZONTAL:
          int pos = x + y * mCountX;
          if (pos > childCount) {
            continue;
          }
          break;
        case FREEFORM:
          // Nothing else to report.
          break;
        }

        if (!occupied[x][y]) {
          if (result == null) {
            result = new int[2];
          }

          result[0] = x;
          result[1] = y;

          return result;
        }
      }
    }

    return null;
  }

  /**
   * Initialize mCellInfo for the given touch point and store it as the tag.
   *
   * @return True if a child lies under the point.
   */
  public boolean setTagToCellInfoForPoint(int touchX, int touchY) {
    final CellInfo cellInfo = mCellInfo;
    final Rect frame = mTmpRect1;
    // Touch coordinates are shifted by the scroll offset into the children's coordinate space,
    // where getHitRect() reports.
    final int x = touchX + getScrollX();
    final int y = touchY + getScrollY();
    final int count = getChildCount();

    boolean found = false;
    for (int i = count - 1; i >= 0; i--) {
      final View child = getChildAt(i);

      final LayoutParams lp = (LayoutParams) child.getLayoutParams();

      if ((child.getVisibility() == VISIBLE || child.getAnimation() != null)
          && lp.isLockedToGrid) {
        child.getHitRect(frame);
        if (frame.contains(x, y)) {
          cellInfo.cell = child;
          cellInfo.cellX = lp.cellX;
          cellInfo.cellY = lp.cellY;
          found = true;
          break;
        }
      }
    }
    mLastDownOnOccupiedCell = found;

    if (!found) {
      final int[] cellXY = mTmpXY;
      pointToCellExact(x, y, cellXY);

      cellInfo.cell = null;
      cellInfo.cellX = cellXY[0];
      cellInfo.cellY = cellXY[1];
    }

    setTag(cellInfo);

    return found;
  }

  /**
   * Only ACTION_DOWN is inspected, to record the touched cell; returning false always leaves the
   * gesture to the children.
   */
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      clearTagCellInfo();
      boolean found = setTagToCellInfoForPoint(
          (int) ev.getX(), (int) ev.getY());
      setCellSelected(found);
    }
    return false;
  }

  /**
   * The view found under the touch is cast to IconView, so every child that can be hit must be
   * one.
   */
  public void setCellSelected(boolean isSelected) {
    CellInfo cellInfo = getTag();
    if (cellInfo != null && cellInfo.cell != null) {
      ((IconView) cellInfo.cell).setSelected(isSelected);
    }
  }

  public void clearTagCellInfo() {
    final CellInfo cellInfo = mCellInfo;

    cellInfo.cell = null;
    cellInfo.cellX = -1;
    cellInfo.cellY = -1;
    // page is -1 while no touch is recorded.
    cellInfo.page = -1; // not over any page
    setTag(cellInfo);
  }

  /**
   * Callers rely on the tag being a CellInfo or null; any other tag makes this cast throw.
   */
  @Override
  public CellInfo getTag() {
    return (CellInfo) super.getTag();
  }

  /** The drop location is not visualized. */
  public void visualizeDropLocation(View v, Bitmap dragOutline, int originX,
      int originY, int cellX, int cellY, boolean resize, Point dragOffset,
      Rect dragRegion) {
  }

  /**
   * Computes the euclidian distance from a point to the center of a cell.
   *
   * @param x
   *          X coordinate of the point.
   * @param y
   *          Y coordinate of the point.
   * @return float Distance to cell.
   */
  public float getDistanceFromCell(float x, float y, int[] cell) {
    cellToCenterPoint(cell[0], cell[1], mTmpPoint);
    float distance = (float) Math.sqrt((x - mTmpPoint[0]) * (x - mTmpPoint[0])
        + (y - mTmpPoint[1]) * (y - mTmpPoint[1]));

    return distance;
  }

  /**
   * Returns the child placed at the given cell, or null.
   */
  public View getChildAt(int cellX, int cellY) {
    return getChildAt(cellX, cellY, null);
  }

  /**
   * Returns the first child in child order whose cell matches, skipping ignoreView.
   */
  public View getChildAt(int cellX, int cellY, View ignoreView) {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child != ignoreView) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.cellX == cellX && lp.cellY == cellY) {
          return child;
        }
      }
    }

    return null;
  }

  /**
   * Sets whether a drag overlaps this layout, redrawing on change.
   */
  public void setIsDragOverlapping(boolean isDragOverlapping) {
    if (mIsDragOverlapping != isDragOverlapping) {
      mIsDragOverlapping = isDragOverlapping;
      invalidate();
    }
  }

  public boolean getIsDragOverlapping() {
    return mIsDragOverlapping;
  }

  /**
   * Takes the nearest cell whether free or not, then reports whether a child other than dragView
   * already sits there.
   */
  public boolean isNearestDropLocationOccupied(int pixelX, int pixelY,
      View dragView, int[] result) {
    int[] nearest = findNearestArea(pixelX, pixelY, null, true, result);
    List<View> intersectingViews = Lists.newArrayList();
    getViewsIntersectingRegion(nearest[0], nearest[1], dragView, null,
        intersectingViews);
    return !intersectingViews.isEmpty();
  }

  /**
   * Moves a child to the given cell, animating it there with a spring after
   * the given delay.
   */
  public boolean animateChildToPosition(final View child, int cellX, int cellY,
      final int delay, boolean adjustOccupied) {
    Preconditions.checkNotNull(child);
    final LayoutParams lp = (LayoutParams) child.getLayoutParams();

    final int childIndex = indexOfChild(child);
    if (childIndex < 0) {
      // Not a child of this layout.
      return false;
    }

    final int oldX = lp.getX();
    final int oldY = lp.getY();

    // Only one reorder spring per child: a running one is stopped and dropped before the new
    // target is applied, so two springs never write the same x and y.
    Spring animator = mReorderAnimators.remove(lp);
    if (animator != null) {
      animator.setAtRest();
      animator.destroy();
    }

    // This runs while the child is still locked, so setup() writes the target pixel position into
    // lp; that value is read back below as newX and newY.
    setChildPosition(child, cellX, cellY, adjustOccupied);

    final int newX = lp.getX();
    final int newY = lp.getY();

    // Children are unlocked while their spring runs, so LayoutParams.setup() leaves their x and y
    // alone and measureChild() cannot snap them to the target cell mid-animation. If old and new
    // pixel positions match, no spring is made and the child stays locked.
    lp.isLockedToGrid = false;
    if (oldX == newX && oldY == newY) {
      lp.isLockedToGrid = true;
    } else {
      // Put the child back at its old pixels so the animation starts where the child was drawn,
      // not at the target.
      lp.setX(oldX);
      lp.setY(oldY);
      final Spring reorderSpring = mSpringSystem.createSpring()
          .setSpringConfig(LaunchablesSpringConfig.LAUNCHABLES_REORDER_SPRING)
          .addListener(new SimpleSpringListener() {
            @Override
            public void onSpringAtRest(Spring spring) {
              Spring animator = mReorderAnimators.remove(lp);
              // The identity check makes a superseded spring's callback do nothing: it must not
              // relock the child or destroy the spring that replaced it.
              if (animator == spring) {
                lp.isLockedToGrid = true;
                child.requestLayout();
                animator.destroy();
              }
            }

            @Override
            public void onSpringUpdate(Spring spring) {
              // The spring runs from 0 to 1 and the position is blended linearly, e.g. oldX 20,
              // newX 240, r 0.5 gives x 130.
              float r = (float) spring.getCurrentValue();
              lp.setX((int) ((1 - r) * oldX + r * newX));
              lp.setY((int) ((1 - r) * oldY + r * newY));
              child.requestLayout();
              invalidate();
            }
          })
          .setCurrentValue(0);
      mReorderAnimators.put(lp, reorderSpring);
      postDelayed(new Runnable() {
        @Override
        public void run() {
          Spring animator = mReorderAnimators.get(lp);
          // If another animateChildToPosition() call replaced this spring during the delay, the
          // stale spring is never started.
          if (animator == reorderSpring) {
            reorderSpring.setEndValue(1.0);
          }
        }
      }, delay);
    }

    return true;
  }

  /**
   * Moves a child's cell in both its ItemInfo tag and its LayoutParams and recomputes its pixel
   * position. The child's tag must be an ItemInfo. With adjustOccupied, both the old and the new
   * cell must lie inside the grid, or the array access throws.
   */
  private void setChildPosition(
      final View child, int cellX, int cellY, boolean adjustOccupied) {
    final boolean[][] occupied = mOccupied;
    ItemInfo info = (ItemInfo)child.getTag();
    final LayoutParams lp = (LayoutParams) child.getLayoutParams();

    if (adjustOccupied) {
      occupied[lp.cellX][lp.cellY] = false;
      occupied[cellX][cellY] = true;
    }
    info.cellX = cellX;
    lp.cellX = cellX;
    info.cellY = cellY;
    lp.cellY = cellY;

    lp.isLockedToGrid = true;
    if (mSeparator != null) {
      int[] gapsWithSeparator = getGapOffsetsWithSeparator();
      // Only cells strictly after the separator's column (or row) are shifted by one cell.
      boolean xOffset = mSeparator.xPosition < cellX;
      boolean yOffset = mSeparator.yPosition < cellY;
      lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
          getPaddingLeft(),
          getPaddingTop(),
          gapsWithSeparator[0],
          gapsWithSeparator[1],
          xOffset ? 1 : 0, yOffset ? 1 : 0,
          mSeparator.containerPaddingOffsets.left,
          mSeparator.containerPaddingOffsets.top);
    } else {
      lp.setup(mCellWidth, mCellHeight, mWidthGap, mHeightGap,
          getPaddingLeft(), getPaddingTop());
    }
    child.requestLayout();
    invalidate();
  }

  public void markCellsAsOccupiedForView(View view) {
    markCellsAsOccupiedForView(view, mOccupied);
  }

  public void markCellsAsOccupiedForView(View view, boolean[][] occupied) {
    if (view == null) {
      return;
    }
    LayoutParams lp = (LayoutParams) view.getLayoutParams();
    markCellsForView(lp.cellX, lp.cellY, occupied, true);
  }

  public void markCellsAsUnoccupiedForView(View view) {
    markCellsAsUnoccupiedForView(view, mOccupied);
  }

  public void markCellsAsUnoccupiedForView(View view, boolean[][] occupied) {
    if (view == null) {
      return;
    }
    LayoutParams lp = (LayoutParams) view.getLayoutParams();
    markCellsForView(lp.cellX, lp.cellY, occupied, false);
  }

  private void markCellsForView(int cellX, int cellY, boolean[][] occupied,
      boolean value) {
    if (cellX >= 0 && cellX < mCountX && cellY >= 0 && cellY < mCountY) {
      occupied[cellX][cellY] = value;
    }
  }

  public int getDesiredWidth() {
    // Math.max keeps zero columns from producing a negative gap count. Example: 4 columns of 100,
    // gap 10, padding 20 and 20 gives 40 + 400 + 30 = 470.
    return getPaddingLeft() + getPaddingRight() + (mCountX * mCellWidth)
        + (Math.max((mCountX - 1), 0) * mWidthGap);
  }

  public int getDesiredHeight() {
    return getPaddingTop() + getPaddingBottom() + (mCountY * mCellHeight)
        + (Math.max((mCountY - 1), 0) * mHeightGap);
  }

  /**
   * Collects the children, other than dragView, whose cell intersects the
   * given cell.
   */
  private void getViewsIntersectingRegion(int cellX, int cellY,
      View dragView, Rect boundingRect, List<View> intersectingViews) {
    if (boundingRect != null) {
      boundingRect.set(cellX, cellY, cellX + 1, cellY + 1);
    }

    intersectingViews.clear();

    mTmpRect1.set(cellX, cellY, cellX + 1, cellY + 1);
    final Rect r0 = mTmpRect1;
    final Rect r1 = mTmpRect2;

    for (int i = 0, count = getChildCount(); i < count; i++) {
      final View child = getChildAt(i);
      if (child == dragView) {
        continue; // don't count the dragged view itself
      }

      final LayoutParams lp = (LayoutParams) child.getLayoutParams();
      r1.set(lp.cellX, lp.cellY, lp.cellX + 1, lp.cellY + 1);
      if (Rect.intersects(r0, r1)) {
        intersectingViews.add(child);
        if (boundingRect != null) {
          boundingRect.union(r1);
        }
      }
    }
  }

  /**
   * Given a point, return the cell that strictly encloses that point, clamped
   * to the grid.
   * 
   * @param x
   *          X coordinate of the point
   * @param y
   *          Y coordinate of the point
   * @param result
   *          Array of 2 ints to hold the x and y coordinate of the cell
   */
  void pointToCellExact(int x, int y, int[] result) {
    final int hStartPadding = getPaddingLeft();
    final int vStartPadding = getPaddingTop();

    result[0] = (x - hStartPadding) / (mCellWidth + mWidthGap);
    result[1] = (y - vStartPadding) / (mCellHeight + mHeightGap);
    final int xAxis = mCountX;
    final int yAxis = mCountY;

    if (result[0] < 0) {
      result[0] = 0;
    }
    if (result[0] >= xAxis) {
      result[0] = xAxis - 1;
    }
    if (result[1] < 0) {
      result[1] = 0;
    }
    if (result[1] >= yAxis) {
      result[1] = yAxis - 1;
    }
  }

  /**
   * Shifting the point by half a cell rounds to the cell whose top-left corner is nearest to the
   * point.
   */
  void pointToCellRounded(int x, int y, int[] result) {
    pointToCellExact(x + (mCellWidth / 2), y + (mCellHeight / 2), result);
  }

  /**
   * Mirrors the position formula in LayoutParams.setup(), without margins, so a cell maps to the
   * same pixel a child there would be laid out at.
   */
  void cellToPoint(int cellX, int cellY, int[] result) {
    final int hStartPadding = getPaddingLeft();
    final int vStartPadding = getPaddingTop();
    int[] gapsWithSeparator = { 0, 0 };
    boolean xOffset = false;
    boolean yOffset = false;
    int xPaddingOffset = 0;
    int yPaddingOffset = 0;

    if (mSeparator != null) {
      gapsWithSeparator = getGapOffsetsWithSeparator();
      xOffset = mSeparator.xPosition < cellX;
      yOffset = mSeparator.yPosition < cellY;
      xPaddingOffset = mSeparator.containerPaddingOffsets.left;
      yPaddingOffset = mSeparator.containerPaddingOffsets.top;
    }

    result[0] = hStartPadding
        + xPaddingOffset
        + (cellX + (xOffset ? 1 : 0))
        * (mCellWidth + mWidthGap - gapsWithSeparator[0]);
    result[1] = vStartPadding
        + yPaddingOffset
        + (cellY + (yOffset ? 1 : 0))
        * (mCellHeight + mHeightGap - gapsWithSeparator[1]);
  }

  void cellToCenterPoint(int cellX, int cellY, int[] result) {
    cellToPoint(cellX, cellY, result);
    result[0] += (int) (mCellWidth / 2);
    result[1] += (int) (mCellHeight / 2);
  }

  /**
   * The enforcer is told first so unbalanced enter and exit calls are caught before state changes.
   */
  void onDragEnter() {
    mDragEnforcer.onDragEnter();
    mDragging = true;
  }

  void onDragExit() {
    mDragEnforcer.onDragExit();
    mDragging = false;

    // -1 marks that no cell is under a drag.
    mDragCell[0] = mDragCell[1] = -1;
    setIsDragOverlapping(false);
  }

  int getCellWidth() {
    return mCellWidth;
  }

  int getCellHeight() {
    return mCellHeight;
  }

  int getWidthGap() {
    return mWidthGap;
  }

  int getHeightGap() {
    return mHeightGap;
  }

  Rect getContentRect(Rect r) {
    if (r == null) {
      r = new Rect();
    }
    int left = getPaddingLeft();
    int top = getPaddingTop();
    int right = left + getWidth() - getPaddingLeft() - getPaddingRight();
    int bottom = top + getHeight() - getPaddingTop() - getPaddingBottom();
    r.set(left, top, right, bottom);
    return r;
  }

  public int getCountX() {
    return mCountX;
  }

  public int getCountY() {
    return mCountY;
  }

  /**
   * Zero is allowed. Both grids are reallocated empty, so occupancy must be re-marked for existing
   * children.
   */
  public void setGridSize(int x, int y) {
    Preconditions.checkArgument(x >= 0 && y >= 0,
        "Grid dimensions cannot be negative.");
    mCountX = x;
    mCountY = y;
    mOccupied = new boolean[mCountX][mCountY];
    mSnapshot = new boolean[mCountX][mCountY];
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    // With an unspecified dimension no gap can be derived, so the layout measures to 0 by 0 and
    // its children are left unmeasured.
    if (widthSpecMode == MeasureSpec.UNSPECIFIED
        || heightSpecMode == MeasureSpec.UNSPECIFIED) {
      setMeasuredDimension(0, 0);
      return;
    }

    Rect r = new Rect(0, 0, 0, 0);
    int[] gaps = getGapWidthAndHeight(mCountX, mCountY,
        widthSpecSize, heightSpecSize, r);
    int widthGap = gaps[0];
    int heightGap = gaps[1];
    setCellDimensions(mCellWidth, mCellHeight, widthGap, heightGap);

    int dw = widthSpecSize;
    int dh = heightSpecSize;
    // When the width is AT_MOST, both sizes wrap to the grid and the height spec size is ignored.
    if (widthSpecMode == MeasureSpec.AT_MOST) {
      dw = getPaddingLeft() + getPaddingRight() + mCountX * mCellWidth
          + ((mCountX - 1) * mWidthGap);
      dh = getPaddingTop() + getPaddingBottom() + mCountY * mCellHeight
          + ((mCountY - 1) * mHeightGap);
    }

    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      measureChild(child);
    }
    setMeasuredDimension(dw, dh);
  }

  /**
   * Spreads the space left after the cells evenly over the gaps between them. Example: width 480,
   * padding 20 and 20, 4 columns of 100: (440 - 400) / 3 = 13, and the remaining pixel is dropped.
   * The gap is negative if the cells do not fit, and 0 with one or no column.
   */
  private int[] getGapWidthAndHeight(int countX, int countY,
      int widthSpecSize, int heightSpecSize, Rect padding) {
    int widthGap;
    int heightGap;
    int numWidthGaps = countX - 1;
    int numHeightGaps = countY - 1;

    int width, height;

    if (widthSpecSize == ViewGroup.LayoutParams.FILL_PARENT) {
      width = getWidth();
    } else {
      width = widthSpecSize;
    }

    if (heightSpecSize == ViewGroup.LayoutParams.FILL_PARENT) {
      height = getHeight();
    } else {
      height = heightSpecSize;
    }

    int hSpace = width
        - (getPaddingLeft() + padding.left)
        - (getPaddingRight() + padding.right);
    int vSpace = height
        - (getPaddingTop() + padding.top)
        - (getPaddingBottom() + padding.bottom);

    int hFreeSpace = hSpace - (countX * mCellWidth);
    int vFreeSpace = vSpace - (countY * mCellHeight);

    if (numWidthGaps > 0) {
      widthGap = hFreeSpace / numWidthGaps;
    } else {
      widthGap = 0;
    }
    if (numHeightGaps > 0) {
      heightGap = vFreeSpace / numHeightGaps;
    } else {
      heightGap = 0;
    }

    return new int[] { widthGap, heightGap };
  }

  /**
   * Returns the adjustment to be made on x and y gap when we introduce a
   * separator.
   */
  private int[] getGapOffsetsWithSeparator() {
    Rect padding = mSeparator.containerPaddingOffsets;
    int mWidthGapNew = mWidthGap;
    int mHeightGapNew = mHeightGap;
    int countXNew = mCountX + 1;
    int countYNew = mCountY + 1;

    int[] gaps = getGapWidthAndHeight(countXNew, countYNew, getWidth(),
        getHeight(), padding);
    mWidthGapNew = gaps[0];
    mHeightGapNew = gaps[1];

    // Calculate the difference between the old and the new gap
    // widths. We'll need to remove this additional padding from every column.
    int xWidthGapOffset = mWidthGap - mWidthGapNew;
    int yWidthGapOffset = mHeightGap - mHeightGapNew;
    return new int[] { xWidthGapOffset, yWidthGapOffset };
  }

  public void measureChild(View child) {
    final int cellWidth = mCellWidth;
    final int cellHeight = mCellHeight;
    final LayoutParams lp = (LayoutParams) child.getLayoutParams();

    if (mSeparator != null) {
      int[] offsets = getGapOffsetsWithSeparator();
      boolean xOffset = mSeparator.xPosition < lp.cellX;
      boolean yOffset = mSeparator.yPosition < lp.cellY;
      lp.setup(cellWidth, cellHeight, mWidthGap, mHeightGap,
          getPaddingLeft(),
          getPaddingTop(),
          offsets[0],
          offsets[1],
          xOffset ? 1 : 0, yOffset ? 1 : 0,
          mSeparator.containerPaddingOffsets.left,
          mSeparator.containerPaddingOffsets.top);
    } else {
      lp.setup(cellWidth, cellHeight, mWidthGap, mHeightGap,
          getPaddingLeft(), getPaddingTop());
    }

    // Both specs are EXACTLY, so a child is always sized to its cell minus margins. The first
    // spec, built from lp.width, is the width passed to measure().
    int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
        MeasureSpec.EXACTLY);
    int childwidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
        MeasureSpec.EXACTLY);
    child.measure(childheightMeasureSpec, childwidthMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int count = getChildCount();

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      // Positions come from lp.x and lp.y, which measureChild() or a reorder spring set; GONE
      // children are not laid out.
      if (child.getVisibility() != GONE) {
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();

        int childLeft = lp.x;
        int childTop = lp.y;
        child.layout(lp.x, lp.y, childLeft + lp.width, childTop + lp.height);
      }
    }
  }

  private void setCellDimensions(int cellWidth, int cellHeight, int widthGap,
      int heightGap) {
    mCellWidth = cellWidth;
    mCellHeight = cellHeight;
    mWidthGap = widthGap;
    mHeightGap = heightGap;
  }

  public int[] findNearestArea(int pixelX, int pixelY, int[] result) {
    return findNearestArea(pixelX, pixelY, null, false, result);
  }

  /**
   * Finds a cell along the grid to place something that's hoverring at
   * (pixelX,pixelY) on the grid.
   * 
   * @param pixelX
   *          The x location at which you want to query for a cell
   * @param pixelY
   *          The y location at which you want to query for a cell
   * @param ignoreView
   *          Considers space occupied by this view as unoccupied
   * @param ignoreOccupied
   *          Considers occupied cells as candidates too
   * @param result
   *          Array of 2 ints to hold the x and y coordinate of the cell
   * @return The nearest cell, or -1, -1 if there is none.
   */
  public int[] findNearestArea(int pixelX, int pixelY, View ignoreView,
      boolean ignoreOccupied, int[] result) {
    return findNearestArea(pixelX, pixelY, ignoreView, ignoreOccupied, result,
        mOccupied);
  }

  public int[] findNearestArea(int pixelX, int pixelY, View ignoreView,
      boolean ignoreOccupied, int[] result, boolean[][] occupied) {
    // ignoreView's cell is freed only for this search and marked occupied again at the end, so
    // that cell ends up occupied even if it was free before the call.
    markCellsAsUnoccupiedForView(ignoreView, occupied);

    // Find the best target drop location
    final int[] bestXY = result != null ? result : new int[2]; // Helps keep GC overhead low.
    double bestDistance = Double.MAX_VALUE;
    // Counted after ignoreView's cell is freed, so the packed limit treats the dragged item's own
    // cell as free.
    int numOccupiedCells = 0;
    final int countX = mCountX;
    final int countY = mCountY;
    final int[] cellXY = mTmpXY;
    for (int y = 0; y < countY; y++) {
      for (int x = 0; x < countX; x++) {
        if (occupied[x][y]) {
          numOccupiedCells++;
        }
        if (ignoreOccupied || !occupied[x][y]) {
          cellXY[0] = x;
          cellXY[1] = y;
          double distance = getDistanceFromCell(pixelX, pixelY, cellXY);
          // With "<=", ties go to the cell scanned last in row-major order.
          if (distance <= bestDistance) {
            bestDistance = distance;
            bestXY[0] = x;
            bestXY[1] = y;
          }
        }
      }
    }

    // No candidate was found (every cell occupied, or a 0 by 0 grid), so -1, -1 is returned.
    if (bestDistance == Double.MAX_VALUE) {
      bestXY[0] = -1;
      bestXY[1] = -1;
    } else {
      switch (mCellArrangement) {
      case FREEFORM:
        // No need to do anything, cell position fully defined by bestXY.
        break;
      case PACKED_HORIZONTAL:
        // Packed layouts may not leave holes: a target past the first free slot is pulled back to
        // it. With countX 4 and 5 occupied cells, a best cell of (3, 2) has pos 11 > 5, so it
        // becomes y = 5 / 4 = 1, x = 5 - 4 = 1.
        int pos = bestXY[0] + countX * bestXY[1];
        if (pos > numOccupiedCells) {
          bestXY[1] = numOccupiedCells / countX;
          bestXY[0] = numOccupiedCells - countX * bestXY[1];
        }
        break;
      }
    }

    markCellsAsOccupiedForView(ignoreView, occupied);
    return bestXY;
  }

  /**
   * Returns the nearest cell for the drop target; every area spans a single
   * cell.
   */
  public int[] createArea(int pixelX, int pixelY, View dragView,
      int[] result, int[] resultSpan, DragDropEvent type) {
    int[] bestXY = findNearestArea(pixelX, pixelY, result);
    if (resultSpan == null) {
      resultSpan = new int[2];
    }
    resultSpan[0] = 1;
    resultSpan[1] = 1;
    return bestXY;
  }

  /**
   * Saves every child's cell and the occupancy grid. Children added after this call have no
   * snapshot, and restoreSnapshot() leaves them where they are.
   */
  public void saveSnapshot() {
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = getChildAt(i);
      final LayoutParams lp = (LayoutParams) child.getLayoutParams();
      lp.saveSnapshot();
    }
    for (int i = 0; i < mOccupied.length; i++) {
      for (int j = 0; j < mOccupied[i].length; j++) {
        mSnapshot[i][j] = mOccupied[i][j];
      }
    }
  }

  /**
   * Only children whose saved cell differs from the current one are animated back. Occupancy is
   * not adjusted per child because mOccupied is overwritten wholesale from mSnapshot right after.
   */
  public void restoreSnapshot() {
    // See if the child moved
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      LayoutParams lp = (LayoutParams) child.getLayoutParams();

      if (lp.restoreSnapshot()) {
        animateChildToPosition(child, lp.cellX, lp.cellY, 0, false);
      }
    }

    int m = mOccupied.length;
    for (int i = 0; i < m; i++) {
      for (int j = 0; j < mOccupied[i].length; j++) {
        mOccupied[i][j] = mSnapshot[i][j];
      }
    }
  }

  public boolean lastDownOnOccupiedCell() {
    return mLastDownOnOccupiedCell;
  }

  /**
   * Shows the accept drop state of the icon at the given cell.
   */
  public void showFolderAccept(int cellX, int cellY) {
    IconView touchFeedback;
    touchFeedback = (IconView) getChildAt(cellX, cellY);
    if (touchFeedback != null) {
      touchFeedback.onDragEnter(touchFeedback.getTag());
    }
  }

  /**
   * Hides the accept drop state of the icon at the given cell.
   */
  public void hideFolderAccept(int cellX, int cellY) {
    IconView touchFeedback;
    touchFeedback = (IconView) getChildAt(cellX, cellY);
    if (touchFeedback != null) {
      touchFeedback.onDragExit(touchFeedback.getTag());
    }
  }

  /**
   * Inserts a separator at the given cell and repositions the children of its
   * row.
   */
  public void addSeparatorAt(int cellX, int cellY,
      Rect containerPaddingOffsets, boolean animate) {
    BLog.d("DockView", "Setting separator");
    if (cellX >= 0 && cellX < mCountX && cellY >= 0 && cellY < mCountY) {
      mSeparator = new SeparatorInfo();
      mSeparator.xPosition = cellX;
      mSeparator.yPosition = cellY;
      mSeparator.containerPaddingOffsets = containerPaddingOffsets;

      for (int x = 0; x < mCountX; x++) {
        View child = getChildAt(x, cellY);
        if (child != null) {
          if (animate) {
            animateChildToPosition(child, x, cellY, 0, false);
          } else {
            setChildPosition(child, x, cellY, false);
          }
        }
      }
    }
  }

  /**
   * Removes the separator and repositions the children of its row.
   */
  public void removeSeparatorAt(int cellX, int cellY, boolean animate) {
    BLog.d("DockView", "Removing separator");
    if (cellX >= 0 && cellX < mCountX && cellY >= 0 && cellY < mCountY) {
      mSeparator = null;

      for (int x = 0; x < mCountX; x++) {
        View child = getChildAt(x, cellY);
        if (child != null) {
          if (animate) {
            animateChildToPosition(child, x, cellY, 0, false);
          } else {
            setChildPosition(child, x, cellY, false);
          }
        }
      }
    }
  }
}

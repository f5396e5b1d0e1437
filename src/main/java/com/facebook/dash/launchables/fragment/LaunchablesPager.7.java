package com.facebook.dash.launchables.fragment;

import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.facebook.R;
import com.facebook.common.util.StringLocaleUtil;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.view.AppsPageView;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.facebook.debug.log.BLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;
import java.util.Set;

public class LaunchablesPager extends ViewPager
    implements DragSource, DragScroller, DragController.DragListener, DropTarget {
  private static final Class<?> TAG = LaunchablesPager.class;

  private AppsPageView mAppsPageView;
  private LaunchablesDock mDock;
  private DragController mDragController;
  private CellLayout.CellInfo mDragInfo;
  private FolderView mFolderView;
  private boolean mIsLoadingApps;
  private LaunchablesFragment mLaunchables;
  private View.OnLongClickListener mLongClickListener;
  private int[] mTargetCell = new int[2];
  private int[] mEmptyCell = new int[2];
  private final List<CellLayout.CellInfo> mMoves = Lists.newArrayList();
  private final List<CellLayout.CellInfo> mTempMoves = Lists.newArrayList();
  private int[] mLastEmptyCell = new int[2];
  private final int[] mTempXY = new int[2];
  private boolean mInScrollArea = false;
  private boolean mInDockArea = false;
  private final Set<com.facebook.dash.launchables.model.ItemInfo> mReorderedItemInfoSet = Sets.newHashSet();
  private boolean mCreateFolderOnDrop = false;
  private boolean mAddToExistingFolderOnDrop = false;
  private DragMode mDragMode = DragMode.NONE;
  private final int mMaxCountX;
  private final int mMaxCountY;
  private List<Page> mPages;
  private PagerAdapter mPagerAdapter;
  private IconViewRenderer mIconViewRenderer;

  private enum DragMode {
    NONE,
    CREATE_FOLDER,
    ADD_TO_FOLDER,
    REORDER
  }

  public class Page {
    private final View view;
    public final PageType type;
    private boolean mIsBeingDragged;

    public Page(View view, PageType type) {
      this(view, type, 1.0f);
    }

    public Page(View view, PageType type, float scaleFactor) {
      this.view = view;
      this.type = type;
      mIsBeingDragged = false;
    }

    public View getPageView() {
      return view;
    }

    public void setIsBeingDragged(boolean isBeingDragged) {
      mIsBeingDragged = isBeingDragged;
    }

    public boolean isBeingDragged() {
      return mIsBeingDragged;
    }
  }

  public void addToPage(View child, long container, int screen, int x, int y) {
    addToPage(child, container, screen, x, y, false);
  }

  private void addToPage(View child, long container, int pageIndex, int x, int y, boolean insert) {
    // Only the dock (-101) and the shortcuts pages (-100) are valid containers here.
    if (container != -101L &&
        container != -100L) {
      throw new IllegalArgumentException(
          StringLocaleUtil.formatStrLocaleSafe(
              "pageIndex (%d) is not part of container (%ld)", pageIndex, container));
    }
    // A negative page index is accepted only for an open folder or the dock.
    Preconditions.checkArgument(mFolderView.isOpen() || mInDockArea || pageIndex >= 0);
    CellLayout layout = getCellLayoutByIndex(pageIndex);

    ViewGroup.LayoutParams genericLp = child.getLayoutParams();
    final CellLayout.LayoutParams lp;
    if (genericLp != null && genericLp instanceof CellLayout.LayoutParams) {
      lp = (CellLayout.LayoutParams) genericLp;
      lp.cellX = x;
      lp.cellY = y;
    } else {
      lp = new CellLayout.LayoutParams(x, y);
    }
    // The child id is derived from the child's position in its container.
    final int childId = LaunchablesModel.getCellLayoutChildId(container, pageIndex, x, y);
    child.setId(childId);

    final boolean markCellsAsOccupied = true;
    // Index 0 places the child first among the layout's children and -1 appends it.
    if (!layout.addViewAt(child, insert ? 0 : -1, lp, markCellsAsOccupied)){
      BLog.w(TAG, "Failed to add to item at (" + lp.cellX + "," + lp.cellY + ") to CellLayout");
    }
    child.setHapticFeedbackEnabled(false);
    child.setOnLongClickListener(mLongClickListener);
    if (child instanceof DropTarget) {
      mDragController.addDropTarget((DropTarget) child);
    }
  }

  private void onResetScrollArea() {
    setCurrentDragOverlappingLayout(null);
    mInScrollArea = false;
  }

  /**
   * Walks up the view hierarchy looking for a CellLayout until it finds one
   * or runs out of parents.
   */
  private CellLayout getParentCellLayout(View v) {
    ViewParent parent = v.getParent();
    return (parent instanceof CellLayout) ? (CellLayout) parent :
      (((parent != null) && (parent instanceof View)) ? getParentCellLayout((View) parent) : null);
  }

  /**
   * Find an empty cell which is near a given target cell.
   */
  private void updateEmptyCellForCurrentCellLayout() {
    CellLayout cellLayout = getCurrentCellLayout();

    // The target cell is turned into its center point, and the nearest area to that point becomes
    // the empty cell. mTempXY serves as both input and output.
    cellLayout.cellToCenterPoint(mTargetCell[0], mTargetCell[1], mTempXY);
    cellLayout.findNearestArea(mTempXY[0], mTempXY[1], null, false, mTempXY);
    mEmptyCell[0] = mTempXY[0];
    mEmptyCell[1] = mTempXY[1];
    saveSnapshot(cellLayout);
  }

  /**
   * Row-major comparison: true only if v1 lies strictly after v2, so equal cells return false.
   */
  private static final boolean readingOrderGreaterThan(int[] v1, int[] v2) {
    if (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0])) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Shifts each occupied cell in reading order between empty and target one slot back toward
   * empty, and updates empty in place as it goes. With 4 columns, empty (1,0) and target (2,1),
   * cells (2,0),(3,0),(0,1),(1,1),(2,1) each move one slot back and empty ends at (2,1).
   */
  private List<CellLayout.CellInfo> generateMoves(int[] empty, int[] target, CellLayout cellLayout) {
    mTempMoves.clear();
    if (readingOrderGreaterThan(target, empty)) {
      // When empty sits in the last column, the walk starts at column 0 of the next row.
      final boolean wrap = (empty[0] >= cellLayout.getCountX() - 1);
      final int y0 = wrap ? empty[1] + 1 : empty[1];
      for (int y = y0; y <= target[1]; y++) {
        int x0 = (y == empty[1]) ? empty[0] + 1 : 0;
        int x1 = (y < target[1]) ? cellLayout.getCountX() - 1 : target[0];
        for (int x = x0; x <= x1; x++) {
          View v = cellLayout.getChildAt(x, y, mDragInfo.cell);
          processMove(v, empty[0], empty[1], mTempMoves);
          empty[0] = x;
          empty[1] = y;
        }
      }
    } else {
      // When empty sits in column 0, the walk starts at the last column of the previous row.
      final boolean wrap = empty[0] == 0;
      final int y0 = wrap ? empty[1] - 1 : empty[1];
      for (int y = y0; y >= target[1]; y--) {
        int x0 = (y == empty[1]) ? empty[0] - 1 : cellLayout.getCountX() - 1;
        int x1 = (y > target[1]) ? 0 : target[0];
        for (int x = x0; x >= x1; x--) {
          View v = cellLayout.getChildAt(x, y, mDragInfo.cell);
          processMove(v, empty[0], empty[1], mTempMoves);
          empty[0] = x;
          empty[1] = y;
        }
      }
    }
    return mTempMoves;
  }

  /**
   * Both arrays must hold cell coordinates; a negative entry means no cell is set, and nothing is
   * reordered. Equal cells are a no-op.
   */
  private void realTimeReorder(int[] empty, int[] target) {
    if (empty[0] < 0 || empty[1] < 0 || target[0] < 0 || target[1] < 0) {
      return;
    }
    if (empty[0] == target[0] && empty[1] == target[1]) {
      return;
    }

    mMoves.clear();
    // generateMoves overwrites empty, so its starting value is kept here for the revert paths and
    // for onlyRevert.
    mTempXY[0] = empty[0];
    mTempXY[1] = empty[1];

    // Reflow items in reading order from the current empty position
    // to the target cell position.
    CellLayout cellLayout = getCurrentCellLayout();
    // While a drop would create or extend a folder, icons must not shift toward the target. Only
    // an earlier reflow is undone.
    boolean onlyRevert = false;
    if (mDragMode == DragMode.ADD_TO_FOLDER || mDragMode == DragMode.CREATE_FOLDER ||
        mAddToExistingFolderOnDrop || mCreateFolderOnDrop) {
      onlyRevert = true;
    }

    if (!onlyRevert) {
      mMoves.addAll(generateMoves(empty, target, cellLayout));
    }

    if (mMoves.isEmpty()) {
      // mLastEmptyCell holds -1 in both entries when no reflow is pending. Reverting walks from
      // the current empty cell back to it and then clears it.
      if (mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1) {
        // No pending moves: move items back towards the last empty cell
        // and forget it.
        mMoves.addAll(generateMoves(mTempXY, mLastEmptyCell, cellLayout));
        mLastEmptyCell[0] = -1;
        mLastEmptyCell[1] = -1;
      }
    } else {
      // The first move filling the original empty cell means this reflow continues the current
      // chain, so the first empty cell is kept only if none was stored yet.
      if (mMoves.get(0).cellX == mTempXY[0] && mMoves.get(0).cellY == mTempXY[1]) {
        if (mLastEmptyCell[0] == -1 && mLastEmptyCell[1] == -1) {
          // Remember the original empty position once.
          mLastEmptyCell[0] = mTempXY[0];
          mLastEmptyCell[1] = mTempXY[1];
        }
      } else {
        if (mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1) {
          // Revert the current empty position back to the last empty position.
          mMoves.addAll(generateMoves(mTempXY, mLastEmptyCell, cellLayout));
        }
        // Update the last empty cell
        mLastEmptyCell[0] = mMoves.get(0).cellX;
        mLastEmptyCell[1] = mMoves.get(0).cellY;
      }
    }

    if (onlyRevert) {
      empty[0] = mTempXY[0];
      empty[1] = mTempXY[1];
    } else {
      empty[0] = target[0];
      empty[1] = target[1];
    }

    // Each move starts later by a shrinking step: delays run 0, 30, 57, 81, 102 ms, since
    // delayAmount falls by 10% each time and the sum is cut to an int.
    int delay = 0;
    float delayAmount = 30;
    for (CellLayout.CellInfo cellInfo : mMoves) {
      CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellInfo.cell.getLayoutParams();
      cellLayout.animateChildToPosition(cellInfo.cell, cellInfo.cellX, cellInfo.cellY, delay, true);
      delay += delayAmount;
      delayAmount *= 0.9;

      // Keep track of items that have moved from their original positions.
      com.facebook.dash.launchables.model.ItemInfo info =
          (com.facebook.dash.launchables.model.ItemInfo) cellInfo.cell.getTag();
      // A set, so an item moved several times during one drag is recorded once.
      mReorderedItemInfoSet.add(info);
    }
  }

  /**
   * A null view marks a gap, so the slot behind it is already free. Clearing here means only cells
   * after the last gap in the walk are moved.
   */
  private void processMove(View v, int toX, int toY, List<CellLayout.CellInfo> moveCells) {
    if (v != null) {
      CellLayout.CellInfo moveCell = new CellLayout.CellInfo();
      moveCell.cell = v;
      moveCell.cellX = toX;
      moveCell.cellY = toY;
      moveCells.add(moveCell);
    } else {
      // No reflow is possible, so drop all pending moves.
      moveCells.clear();
    }
  }

  public boolean isLoadingApps() {
    return mIsLoadingApps;
  }

  private void buildAppsPage(List<ApplicationInfo> appInfoList) {
    mAppsPageView.buildPageView(appInfoList, mMaxCountX);
    mPagerAdapter.notifyDataSetChanged();
  }

  private void buildShortcutsPages(List<com.facebook.dash.launchables.model.ItemInfo> shortcutInfoList) {
    final List<View> shortcutIconViews = Lists.newArrayList();

    for (com.facebook.dash.launchables.model.ItemInfo itemInfo : shortcutInfoList) {
      if (itemInfo.container != -100L) {
        continue;
      }

      View iconView = null;
      switch (itemInfo.itemType) {
        case 1:
          iconView = addShortcutToPager((ShortcutInfo) itemInfo);
          break;
        case 2:
          iconView = addFolderToPager((FolderInfo) itemInfo);
          break;
        // continue skips adding a null view to the fade-in list.
        default:
          BLog.e(TAG, "Invalid item type: " + itemInfo.itemType + ", ignoring.");
          continue;
      }
      // Icons start invisible so they do not show at full opacity before the fade-in starts.
      iconView.setVisibility(View.INVISIBLE);
      shortcutIconViews.add(iconView);
    }
    removeEmptyShortcutsPages();
    mPagerAdapter.notifyDataSetChanged();

    // Fade the icons in once the pager has been laid out.
    post(new Runnable() {
      @Override
      public void run() {
        playShortcutsFirstShownAnimation(shortcutIconViews);
      }
    });

    // Show the first shortcuts page once the pages are rebuilt.
    setCurrentItem(0);
  }

  private void buildDock(List<com.facebook.dash.launchables.model.ItemInfo> shortcutInfoList) {
    CellLayout dockCellLayout = mDock.getCellLayout();
    dockCellLayout.removeAllViews();
    // Round count X up to an even number; a separator is inserted into the dock.
    int countX = mMaxCountX + mMaxCountX % 2;
    dockCellLayout.setGridSize(countX, 1);
    ViewGroup.LayoutParams lp =  dockCellLayout.getLayoutParams();
    lp.height = mLaunchables.getDockContentHeight();
    dockCellLayout.setLayoutParams(lp);

    for (com.facebook.dash.launchables.model.ItemInfo itemInfo : shortcutInfoList) {
      if (itemInfo.container != -101L) {
        continue;
      }
      switch (itemInfo.itemType) {
        case 1:
          addShortcutToPager((ShortcutInfo) itemInfo);
          break;
        case 2:
          addFolderToPager((FolderInfo) itemInfo);
          break;
        default:
          BLog.e(TAG, "Invalid item type: " + itemInfo.itemType + ", ignoring.");
      }
    }
    // Separator column sits in the middle of the even grid: 6 columns give column 2, 4 give column
    // 1.
    int separatorPositionX = (countX - 1) / 2;
    int left = getResources().getDimensionPixelSize(R.dimen.dock_separator_left_container_padding_offset);
    int right = getResources().getDimensionPixelSize(R.dimen.dock_separator_right_container_padding_offset);
    dockCellLayout.addSeparatorAt(separatorPositionX, 0, new Rect(left,0,right,0), false);
    mPagerAdapter.notifyDataSetChanged();
  }

  private void buildFolderView(FolderInfo folderInfo) {
    List<ShortcutInfo> contents = folderInfo.getContents();
    CellLayout cellLayout = mFolderView.getContentView();
    cellLayout.removeAllViews();

    // All folders have only 1 page, number of rows is dynamic.
    int folderCountX = mMaxCountX;
    // Rows are rounded up: 7 items in 4 columns need 2 rows, and an empty folder gets 0 rows.
    // mMaxCountX must not be zero.
    int folderCountY = (contents.size() + folderCountX - 1) / folderCountX;
    cellLayout.setGridSize(folderCountX, folderCountY);
    ViewGroup.LayoutParams lp =  cellLayout.getLayoutParams();
    lp.height = mLaunchables.getFolderContentHeight(folderCountY);
    cellLayout.setLayoutParams(lp);

    int i = 0;
    for (ShortcutInfo shortcutInfo : contents) {
      // Items fill the grid row by row in content order; with 4 columns the fifth item lands at
      // (0,1).
      final int cellX = i % mMaxCountX;
      final int cellY = i / mMaxCountX;
      // All items in folders live on page 0.
      addShortcutIconView(folderInfo.id, 0 /* pageIndex */, cellLayout, shortcutInfo, cellX, cellY);
      i++;
    }
    mFolderView.getHeaderText().setText(folderInfo.title);
    cellLayout.requestLayout();
  }

  private View addShortcutToPager(ShortcutInfo shortcutInfo) {
    CellLayout cellLayout;
    if (shortcutInfo.container == -101L) {
      // Dock items are looked up by the index -201 rather than by their screen.
      cellLayout = getCellLayoutByIndex(-201);
    } else {
      // The shortcut's screen may be past the last page, so pages are added up to it first.
      Page page = ensurePageExists(shortcutInfo.screen, mMaxCountX, mMaxCountY);
      cellLayout = getCellLayoutOnPage(page);
    }
    View iconView = addShortcutIconView(shortcutInfo.container, shortcutInfo.screen, cellLayout, shortcutInfo,
        shortcutInfo.cellX, shortcutInfo.cellY);
    return iconView;
  }

  private void removeShortcutFromPager(ShortcutInfo shortcutInfo) {
    CellLayout cellLayout;
    // With a folder open, the shortcut is removed from the current layout rather than from the
    // page of its screen.
    if (mFolderView.isOpen()) {
      cellLayout = getCurrentCellLayout();
    } else {
      cellLayout = getCellLayoutByIndex(shortcutInfo.screen);
    }
    // A missing page is logged and ignored, so a stale model item cannot throw here.
    if (cellLayout == null) {
      BLog.e(TAG, "Remove shortcut on invalid page: " + shortcutInfo.screen);
      return;
    }

    // Remove shortcut from the page
    boolean needsLayout = false;
    for (int j = 0; j < cellLayout.getChildCount(); ++j) {
      View cell = cellLayout.getChildAt(j);
      if (cell.getTag().equals(shortcutInfo)) {
        cellLayout.removeView(cell, true);
        needsLayout = true;
      }
    }
    if (needsLayout) {
      cellLayout.requestLayout();
    }
  }

  private void updateShortcutOnPager(ShortcutInfo shortcutInfo) {
    CellLayout cellLayout = getCellLayoutByIndex(shortcutInfo.screen);
    if (cellLayout == null) {
      BLog.e(TAG, "Update shortcut on invalid page: " + shortcutInfo.screen);
      return;
    }

      // Update shortcut on the page
      boolean needsLayout = false;
      for (int j = 0; j < cellLayout.getChildCount(); ++j) {
        View cell = cellLayout.getChildAt(j);
        if (cell.getTag().equals(shortcutInfo)) {
          mIconViewRenderer.renderShortcutIconView((IconView) cell, shortcutInfo);
          needsLayout = true;
        }
      }
      if (needsLayout) {
        cellLayout.requestLayout();
      }
  }

  private View addFolderToPager(FolderInfo folderInfo) {
    CellLayout cellLayout;
    if (folderInfo.container == -101L) {
      cellLayout = getCellLayoutByIndex(-201);
    } else {
      Page page = ensurePageExists(folderInfo.screen, mMaxCountX, mMaxCountY);
      cellLayout = getCellLayoutOnPage(page);
    }
    View iconView = addFolderIconView(-100L, folderInfo.screen, cellLayout, folderInfo,
        folderInfo.cellX, folderInfo.cellY);
    return iconView;
  }

  private void removeFolderFromPager(FolderInfo folderInfo) {
    CellLayout cellLayout = getCellLayoutByIndex(folderInfo.screen);
    if (cellLayout == null) {
      BLog.e(TAG, "Remove folder on invalid page: " + folderInfo.screen);
      return;
    }

      // Remove folder from the page
      boolean needsLayout = false;
      for (int j = 0; j < cellLayout.getChildCount(); ++j) {
        View cell = cellLayout.getChildAt(j);
        if (cell.getTag().equals(folderInfo)) {
          cellLayout.removeView(cell, true);
          needsLayout = true;
        }
      }
      if (needsLayout) {
        cellLayout.requestLayout();
      }
  }

  private void updateFolderOnPager(FolderInfo folderInfo) {
    CellLayout cellLayout = getCellLayoutByIndex(folderInfo.screen);
    if (cellLayout == null) {
      BLog.e(TAG, "Remove folder on invalid page: " + folderInfo.screen);
      return;
    }

    // Update folder on the page
    boolean needsLayout = false;
    for (int j = 0; j < cellLayout.getChildCount(); ++j) {
      View cell = cellLayout.getChildAt(j);
      if (cell.getTag().equals(folderInfo)) {
        mIconViewRenderer.renderFolderIconView((IconView) cell, folderInfo);
        needsLayout = true;
      }
    }
    if (needsLayout) {
      cellLayout.requestLayout();
    }
  }

  private void playShortcutsFirstShownAnimation(final List<View> iconViews) {
    ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
    anim.setDuration(250L);
    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();
        for (View v : iconViews) {
          ViewHelper.setAlpha(v, value);
        }
      }
    });
    anim.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        for (View v : iconViews) {
          v.setVisibility(View.VISIBLE);
          // Each icon gets a hardware layer only while its alpha is animated, and the layer is
          // removed in onAnimationEnd.
          ViewCompat.setLayerType(v, View.LAYER_TYPE_HARDWARE, null);
          // Alpha is set to 0 before the first frame so that making the view visible causes no
          // flash.
          ViewHelper.setAlpha(v, 0.0f);
        }
      }
      @Override public void onAnimationEnd(Animator animation) {
        for (View v : iconViews) {
          ViewCompat.setLayerType(v, View.LAYER_TYPE_NONE, null);
        }
      }
    });

    anim.start();
  }

  /**
   * Returns the shortcuts page at the given index, adding new shortcuts pages
   * up to that index if it does not exist yet.
   */
  private Page ensurePageExists(int pageIndex, int countX, int countY) {
    Page page = null;
    // Appends pageIndex - size + 1 pages and returns the last one added; with 2 pages and index 4,
    // three pages are added.
    if (pageIndex >= mPages.size()) {
      for (int i = mPages.size(); i <= pageIndex; i++) {
        page = addNewShortcutsPage(countX, countY);
      }
    } else {
      // A negative index reaches List.get and throws.
      page = mPages.get(pageIndex);
    }
    return page;
  }
}

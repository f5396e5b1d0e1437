package com.facebook.dash.launchables.fragment;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.facebook.dash.launchables.view.ShortcutsPageView;
import com.facebook.dash.launchables.view.WallpaperView;
import com.facebook.springs.Spring;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

public class LaunchablesPager extends ViewPager implements DragSource, DragScroller,
    DragController.DragListener, DropTarget {

  private enum DragMode {
    NONE,
    CREATE_FOLDER,
    ADD_TO_FOLDER,
    REORDER
  }

  public class Page {
    public final PageType type;
    private final View view;
    private boolean mIsBeingDragged;

    public Page(View view, PageType type) {
      this(view, type, 1.0f);
    }

    public Page(View view, PageType type, float initialScale ) {
      this.view = view;
      this.type = type;
      mIsBeingDragged = false;
    }

    public View getPageView() {
      return this.view;
    }

    public void setIsBeingDragged(boolean isBeingDragged) {
      mIsBeingDragged = isBeingDragged;
    }

    public boolean isBeingDragged() {
      return mIsBeingDragged;
    }
  }

  public enum PagerState {
    NORMAL,
    MANAGE_PAGES,
    HIDDEN
  }

  public enum PageType {
    SHORTCUTS
  }

  private final LaunchablesModel mLaunchablesModel;

  private DockBar mDockBar;
  private ViewGroup mDockContainer;

  private WallpaperView mWallpaperView;

  private FolderView mFolderView;

  private List<com.facebook.dash.launchables.model.ItemInfo> mShortcutInfoList = Lists.newArrayList();

  private DragEnforcer mDragEnforcer;

  private CellLayout.CellInfo mDragInfo;

  private IconView mFolderIconView;

  private ScheduledFuture<?> mReorderAlarm;

  private CellLayout mDropToLayout = null;
  private int[] mTargetCell = new int[2];
  private int[] mEmptyCell = new int[2];
  private int[] mDragCell = new int[2];
  /**
   * -1 means no reorder has happened yet.
   */
  private int mLastReorderX = -1;
  private int mLastReorderY = -1;
  private int[] mLastEmptyCell = new int[2];
  private float[] mDragViewVisualCenter = new float[2];
  private boolean mInScrollArea = false;
  private boolean mInDeleteArea = false;

  private final Set<com.facebook.dash.launchables.model.ItemInfo> mShiftedItemInfoSet = Sets.newHashSet();
  private final Set<com.facebook.dash.launchables.model.ItemInfo> mDeletedPageItemInfoSet = Sets.newHashSet();

  private PagerState mState = PagerState.NORMAL;
  private final Spring mScaleSpring;
  private final Spring mPageSwapSpring;
  private final Spring mTranslatePageSpring;
  private final LaunchablesTranslatePageSpringListener mTranslatePageSpringListener;
  private LaunchablesPageDragOutlineView mPageDragOutlineView;
  private boolean mAnimatingViewsIntoPlace = false;
  private DragMode mDragMode = DragMode.NONE;
  private int mNormalPageMargin;
  private int mScaleSpringLoadedPageMargin;
  private float mPageScaleFactor = 1f;
  private IconViewRenderer mIconViewRenderer;

  /**
   * -1 means no page is flagged as being dragged.
   */
  private int mDragPageIndex = -1;

  private boolean mIsSwappingPages = false;

  private boolean mIsDraggingPage = false;

  private boolean mIsScaleAnimating = false;

  /**
   * Static, so all pager instances share the three page snapshots.
   */
  private static final Bitmap[] PAGE_BITMAP_CACHE = new Bitmap[3];

  private List<Page> mPages;
  private PagerAdapter mPagerAdapter;
  private LaunchablesFragment mLaunchables;

  @Override
  public void onDrop(DragObject d) {
    // Drops over the delete area are passed to the dock bar. In page management mode a drop does
    // nothing.
    if (mInDeleteArea) {
      mDockBar.simulateDrop(d);
    } else if (!isManagingPages()) {
      final CellLayout dropTargetLayout = mDropToLayout;
      if (mDragInfo != null) {
        View cell = mDragInfo.cell;
        // 0 is an application, 1 a shortcut, 2 a folder
        int itemType = getItemTypeForCell(cell);
        boolean isNotApplication = itemType != 0;
        boolean simulatedDrop = d.simulated;
        boolean foundCell = false;
        if (dropTargetLayout != null) {
          int page;
          // Real drops onto a found cell use the page of the layout under the pointer. Simulated
          // drops keep the page the drag started from.
          if (!simulatedDrop && mTargetCell[0] >= 0) {
            page = getIndexOfCellLayout(dropTargetLayout);
          } else {
            page = mDragInfo.page;
          }
          // Computed before the cell is re-parented, so this reflects where the drag started.
          boolean hasMovedLayouts = getParentCellLayout(cell) != dropTargetLayout;
          if (!simulatedDrop) {
            mDragViewVisualCenter = getDragViewVisualCenter(d.x, d.y, d.xOffset, d.yOffset,
                d.dragView, mDragViewVisualCenter);
            if (dropTargetLayout != null) {
              mapPointFromSelfToChild(dropTargetLayout, mDragViewVisualCenter, null);
            }
            mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], dropTargetLayout, mTargetCell);
            if (mLaunchables.isFoldersEnabled()) {
              mDragCell = findNearestAreaIgnoreOccupied((int) mDragViewVisualCenter[0],
                  (int) mDragViewVisualCenter[1], dropTargetLayout, mDragCell);
              float dragCellDistance = dropTargetLayout.getDistanceFromCell(
                  mDragViewVisualCenter[0], mDragViewVisualCenter[1], mDragCell);
              long container = getCurrentContainer();
              // Reorders only when both coordinates differ from the last reorder position, so a
              // move that stays in the same row or column does not reorder here.
              if (mDragCell[0] != mLastReorderX && mDragCell[1] != mLastReorderY) {
                realTimeReorder(mEmptyCell, mDragCell);
              }
              // Folder handling takes priority over grid placement: if a folder is created, or the
              // item joins an existing one, the drop ends here. Adding to a folder is tried only
              // when creating one fails, and neither is tried while the drag is over a scroll
              // area.
              if ((!mInScrollArea && createFolderIfNeeded(container, dropTargetLayout, mDragCell,
                  dragCellDistance, d, null))
                  || (!mInScrollArea && addToExistingFolderIfNeeded(dropTargetLayout, mDragCell,
                  dragCellDistance, d))) {
                return;
              }
            }
            int[] resultSpan = new int[2];
            mTargetCell = dropTargetLayout.createArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], cell, mTargetCell, resultSpan,
                CellLayout.DragDropEvent.DROP);
            // createArea returns negative coordinates when there is no room, and the view then
            // returns to its old position.
            foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
          }
          if (foundCell) {
            long container = getCurrentContainer();
            // Only existing items are moved between layouts. A dropped application gets a new
            // shortcut view further down.
            if (hasMovedLayouts && isNotApplication) {
              removeCellFromParent(cell);
              addToPage(cell, container, page, mTargetCell[0], mTargetCell[1]);
            }
            if (mTargetCell[0] != mLastReorderX && mTargetCell[1] != mLastReorderY) {
              realTimeReorder(mEmptyCell, mTargetCell);
            }
            if (isNotApplication) {
              com.facebook.dash.launchables.model.ItemInfo itemInfo =
                  (com.facebook.dash.launchables.model.ItemInfo) cell.getTag();
              itemInfo.container = container;
              itemInfo.screen = page;
              itemInfo.cellX = mTargetCell[0];
              itemInfo.cellY = mTargetCell[1];
              switch (itemType) {
                case 1: {
                  ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
                  mIconViewRenderer.renderShortcutIconView((IconView) cell, shortcutInfo);
                  mLaunchablesModel.updateShortcut(shortcutInfo);
                  if (mFolderView.isOpen()) {
                    FolderInfo folderInfo = mFolderView.getFolderInfo();
                    // Row-major index inside the open folder, clamped to the last entry. With 4
                    // columns, cellX 1 and cellY 2 give 9, which becomes 5 for a folder of 6
                    // items.
                    int newIndex = Math.min(
                        itemInfo.cellX + itemInfo.cellY * mFolderView.getContentView().getCountX(),
                        folderInfo.contents.size() - 1);
                    folderInfo.updatePosition(newIndex, shortcutInfo);
                    mLaunchablesModel.updateFolder(folderInfo);
                    mIconViewRenderer.renderFolderIconView(mFolderIconView, folderInfo);
                  }
                  break;
                }
                case 2: {
                  FolderInfo folderInfo = (FolderInfo) itemInfo;
                  mIconViewRenderer.renderFolderIconView((IconView) cell, folderInfo);
                  mLaunchablesModel.updateFolder(folderInfo);
                  break;
                }
                default:
                  break;
              }
            } else {
              // Dropping an application creates a new shortcut for it
              ApplicationInfo applicationInfo = (ApplicationInfo) mDragInfo.cell.getTag();
              ShortcutInfo shortcutInfo =
                  mLaunchablesModel.newShortcutFromApplicationInfo(applicationInfo);
              shortcutInfo.cellX = mTargetCell[0];
              shortcutInfo.cellY = mTargetCell[1];
              shortcutInfo.container = container;
              shortcutInfo.screen = page;
              mShortcutInfoList.add(shortcutInfo);
              mLaunchablesModel.addShortcut(shortcutInfo, false);
              cell = addShortcutIconView(container, page, getCurrentCellLayout(), shortcutInfo,
                  mTargetCell[0], mTargetCell[1]);
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            lp.cellX = mTargetCell[0];
            lp.cellY = mTargetCell[1];
            lp.isLockedToGrid = true;
            cell.setId(LaunchablesModel.getCellLayoutChildId(container, mDragInfo.page,
                mTargetCell[0], mTargetCell[1]));
          } else {
            // With no free cell, the target falls back to the view's current grid position, so the
            // drop animation goes back there.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            mTargetCell[0] = lp.cellX;
            mTargetCell[1] = lp.cellY;
          }
        }
        if (isNotApplication) {
          CellLayout parent = (CellLayout) cell.getParent();
          parent.markCellsAsOccupiedForView(cell);
        }
        Runnable onCompleteRunnable = new Runnable() {
          @Override
          public void run() {
            mAnimatingViewsIntoPlace = false;
            if (dropTargetLayout != null) {
              dropTargetLayout.requestLayout();
            }
          }
        };
        // Cleared by onCompleteRunnable when the drop animation ends.
        mAnimatingViewsIntoPlace = true;
        if (d.dragView.hasDrawn()) {
          d.dragViewCleanupPostAnimationType =
              DragController.EndDragAnimationType.IMMEDIATE_WITH_ANIMATION;
          int cellPageIndex = getIndexOfCellLayout((CellLayout) mDragInfo.cell.getParent());
          int pageOffset = 0;
          // When the drop failed, the view animates back to the page it still sits on, offset from
          // the visible page. Original page 2 with page 3 showing gives -1.
          if (cellPageIndex >= 0 && !foundCell) {
            pageOffset = cellPageIndex - getCurrentItem();
          }
          mLaunchables.getDragLayer().animateViewIntoPosition(d.dragView, cell, cell, pageOffset,
              -1, onCompleteRunnable, this);
        } else {
          d.dragViewCleanupPostAnimationType =
              DragController.EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION;
          cell.setVisibility(VISIBLE);
        }
        if (isNotApplication) {
          CellLayout parent = (CellLayout) cell.getParent();
          parent.onDropChild(cell);
        }
        // A failed drop of an application returns the launcher to its hidden state.
        if (!foundCell && !isNotApplication) {
          mLaunchables.returnToHidden(0.0f);
        }
      }
    }
  }

  public void setFinalScrollForPageChange(int screen) {
  }

  public void resetFinalScrollForPageChange(int screen) {
  }

  private void setUsePageBitmapCache(boolean useCache) {
    // The wallpaper is hidden while page caches change and shown again at the end.
    ViewHelper.setVisibility(mWallpaperView, INVISIBLE);

    int selectedPosition = getCurrentItem();
    int minPos = selectedPosition - 1;
    int maxPos = selectedPosition + 1;
    for (int i = 0; i < getPageCount(); i++) {
      Bitmap bitmap = null;
      Page page = mPages.get(i);

      // Only the current page and its direct neighbours get a cached bitmap. All other pages have
      // caching turned off.
      if (useCache && minPos <= i && i <= maxPos) {
        // Ring buffer of bitmaps for the current page and its neighbours
        int pos = (i - selectedPosition + 1) % 3;
        bitmap = PAGE_BITMAP_CACHE[pos];

        // A slot's bitmap is sized from the first page that fills it and is reused afterwards even
        // if page sizes change. Bitmap.createBitmap throws for a zero width or height, so pages
        // must be laid out first.
        if (bitmap == null) {
          View v = page.getPageView();
          int w = v.getWidth();
          int h = v.getHeight();
          PAGE_BITMAP_CACHE[pos] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
          bitmap = PAGE_BITMAP_CACHE[pos];
        }
      }

      ShortcutsPageView shortcutsPageView = (ShortcutsPageView) page.getPageView();
      shortcutsPageView.setUseBitmapCache(useCache && bitmap != null, bitmap);
    }

    // Restore WallpaperView visibility
    ViewHelper.setVisibility(mWallpaperView, VISIBLE);
  }

  private void setDockContainerTranslationY(float translateY) {
    ViewHelper.setTranslationY(mDockContainer, translateY);
  }

  private void setDockBarTranslationY(float translateY) {
    ViewHelper.setTranslationY(mDockBar, translateY);
  }

  /**
   * In MANAGE_PAGES, pages are drawn at half size and spaced by half the normal margin. With width
   * 400, margin 40, current page 2 and pageIndex 4, the result is 200 + 2 * (200 + 20) = 640.
   * Other states return 0.
   */
  private int getDragViewPageOffsetX(int pageIndex) {
    int currentVisibleScreen = 0;
    if (mState == PagerState.MANAGE_PAGES) {
      currentVisibleScreen = getCurrentItem();
      int scaledX = (int)(0.5f * mPages.get(currentVisibleScreen).getPageView().getWidth());
      int scaledPadding = (int) (0.5f * mNormalPageMargin);
      int screenIndexDiff = pageIndex - currentVisibleScreen;
      return scaledX + screenIndexDiff * (scaledX + scaledPadding);
    }
    return 0;
  }

  private int getDragOutlineDropX(int x) {
    // Shifts the outline left by a quarter of its width; getFadeInOutlineX shifts it by half.
    int scaledX = (int)(0.25 * mPageDragOutlineView.getWidth());
    return getDragViewPageOffsetX(x) - scaledX;
  }

  private int getFadeInOutlineX(int x) {
    int scaledX = (int)(0.25 * mPageDragOutlineView.getWidth());
    return getDragViewPageOffsetX(x) - 2 * scaledX;
  }

  private int getDragOutlineDropY(int y) {
    // The y argument is ignored; the result is a quarter of the outline height.
    return (int)(0.5 * (0.5f * mPageDragOutlineView.getHeight()));
  }

  private float getScaledPageMargin() {
    return 0.5f * mNormalPageMargin;
  }

  /**
   * Snaps the spring to rest at 0 without animating and clears the scale-animation flag.
   */
  private void cancelScaleAnimation() {
    mScaleSpring.setCurrentValue(0).setEndValue(0).setAtRest();
    mIsScaleAnimating = false;
  }

  private void cancelPageSwapAnimation() {
    mPageSwapSpring.setCurrentValue(0).setEndValue(0).setAtRest();
  }

  /**
   * With animate false the spring ends at rest at 0, so only the listener setup takes effect.
   */
  private void startDragViewTranslation(DragObject dragObject, int dragPage, boolean animate) {
    mTranslatePageSpringListener.setup(dragObject, dragPage);
    mTranslatePageSpring.setCurrentValue(0);
    mTranslatePageSpring.setEndValue(animate ? 1.0 : 0.0);
    if (!animate) {
      mTranslatePageSpring.setAtRest();
    }
  }

  private void showAllPages() {
    for (Page page : mPages) {
      page.setIsBeingDragged(false);
    }

    mPagerAdapter.notifyDataSetChanged();
  }

  private void scalePages(float scale) {
    mPageScaleFactor = scale;
    for (Page page : mPages) {
      View pageView = page.getPageView();
      ViewHelper.setScaleX(pageView, mPageScaleFactor);
      ViewHelper.setScaleY(pageView, mPageScaleFactor);
    }
    mPagerAdapter.notifyDataSetChanged();
  }

  private void setPageBackgroundAlpha(float alpha) {
    for (int i = 0; i < getPageCount(); i++) {
      Page page = mPages.get(i);
      ShortcutsPageView shortcutsPageView = (ShortcutsPageView) page.getPageView();
      shortcutsPageView.setBackgroundAlpha(alpha);
    }
    // Wallpaper overlay alpha is four times the page background alpha.
    mWallpaperView.setOverlayAlpha(alpha * 4f);
  }

  private void updatePageMargins() {
    switch (mState) {
      case MANAGE_PAGES:
        setPageMargin(mScaleSpringLoadedPageMargin);
        break;

      case NORMAL:
        setPageMargin(mNormalPageMargin);
        break;
      default:
        // HIDDEN has no page margin, so callers must not update margins in that state.
        throw new RuntimeException("Invalid Pager State - " + mState);
    }
  }

  /**
   * The previously dragged page is always unflagged. An out-of-range index leaves no page flagged
   * and mDragPageIndex unchanged.
   */
  private void setDragOutlinePage(int index, boolean shouldNotifyDatasetChanged) {
    if ( mDragPageIndex >= 0 && mDragPageIndex < mPages.size()) {
      mPages.get(mDragPageIndex).setIsBeingDragged(false);
    }
    if( index >= 0 && index < mPages.size()) {
      mPages.get(index).setIsBeingDragged(true);
      mDragPageIndex = index;
      ViewHelper.setAlpha(mPageDragOutlineView, 1);
    }
    if( shouldNotifyDatasetChanged) {
      mPagerAdapter.notifyDataSetChanged();
    }
  }


  private void swapPagesWithAnimation(int source, int dest) {
    // Ignored when source and dest are the same, while a swap is running, or when either index is
    // out of range.
    if (source != dest && !mIsSwappingPages) {
      int numPages = mPages.size();
      if (source >= 0 && source < numPages && dest >= 0 &&
          dest < numPages) {
        cancelPageSwapAnimation();
        mPageSwapSpring.addListener(new LaunchablesPageSwapSpringListener(source, dest));
        mPageSwapSpring.setCurrentValue(0);
        mPageSwapSpring.setEndValue(1);
      }
    }
  }

  private void updatePageOrderingIfNecessary() {
    // Runs only if the model lock is free right away. Otherwise the whole update is skipped.
    if (mLaunchablesModel.tryLock()) {
      for (int i = 0; i < mPages.size(); i++) {
        Page page = getPageByIndex(i);
        if (page.type == PageType.SHORTCUTS) {
          CellLayout cellLayout = getCellLayoutByIndexIgnoreDockAndFolders(i);
          for (int childIndex = 0; childIndex < cellLayout.getChildCount(); ++childIndex) {
            View child = cellLayout.getChildAt(childIndex);
            com.facebook.dash.launchables.model.ItemInfo itemInfo =
                (com.facebook.dash.launchables.model.ItemInfo) child.getTag();
            // Scanning a page stops at the first child whose screen already matches its page
            // index.
            if (i != itemInfo.screen) {
              itemInfo.screen = i;
              mShiftedItemInfoSet.add(itemInfo);
            } else {
              break;
            }
          }
        }
      }
      // Save the shifted items and remove the items of deleted pages
      updateItemInfoSet(mShiftedItemInfoSet);
      deleteItemInfoSet(mDeletedPageItemInfoSet);
      mPagerAdapter.notifyDataSetChanged();
      mLaunchablesModel.unlock();
    }
  }

  @Override
  public void onDragEnter(DragObject d) {
    mDragEnforcer.onDragEnter();
    // Page drags do not set up a cell layout for dropping. Item drags start with mDropToLayout
    // cleared and take the current layout.
    if (!mIsDraggingPage) {
      mDropToLayout = null;
      CellLayout layout = getCurrentDropLayout();
      if (layout != null) {
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
        saveSnapshot(layout);
      }
    }
  }

  private boolean shouldReorder() {
    // A pending reorder alarm blocks any new reorder until it completes or is cancelled.
    boolean hasReorderAlarmFinished = (mReorderAlarm == null ||
        mReorderAlarm.isDone() || mReorderAlarm.isCancelled());
    boolean shouldReorder = (mDragMode == DragMode.NONE || mDragMode == DragMode.REORDER) &&
        (mLastReorderX != mTargetCell[0] || mLastReorderY != mTargetCell[1]);
    // In folder modes a reorder is needed only once the target leaves the span between the last
    // and the current empty cell. A last empty cell of -1 means there is none, so no reorder is
    // needed.
    boolean shouldReorderDueToFolder = (mDragMode == DragMode.CREATE_FOLDER || mDragMode == DragMode.ADD_TO_FOLDER) &&
        mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1 &&
        !isCellInRange(mTargetCell, mLastEmptyCell, mEmptyCell);
    return hasReorderAlarmFinished && (shouldReorder || shouldReorderDueToFolder);
  }

  /**
   * Returns true when targetCell lies between startCell and rangeDelimitors, ends included, in
   * readingOrderGreaterThan order, whichever end compares greater.
   */
  private boolean isCellInRange(int[] targetCell, int[] startCell, int[] rangeDelimitors) {
    boolean rtn = true;
    if (readingOrderGreaterThan(startCell, rangeDelimitors)) {
      if (readingOrderGreaterThan(targetCell, startCell) ||
          readingOrderGreaterThan(rangeDelimitors, targetCell)) {
        rtn = false;
      }
    } else {
      if (readingOrderGreaterThan(targetCell, rangeDelimitors) ||
          readingOrderGreaterThan(startCell, targetCell)) {
        rtn = false;
      }
    }
    return rtn;
  }

}

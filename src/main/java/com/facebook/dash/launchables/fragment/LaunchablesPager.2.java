package com.facebook.dash.launchables.fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.view.AppsPageView;
import com.facebook.dash.launchables.view.DockActionButton;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.facebook.dash.launchables.view.WallpaperView;
import com.facebook.springs.Spring;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;
import java.util.Set;

public class LaunchablesPager extends ViewPager
    implements DragSource, DragScroller, DragController.DragListener, DropTarget {

  public enum PageType {
    SHORTCUTS,
  }

  public class Page {
    public final PageType type;
    private final View view;
    private boolean mIsBeingDragged;

    public Page(View view, PageType type, float scaleFactor) {
      this.view = view;
      this.type = type;
      this.mIsBeingDragged = false;
    }

    public Page(View view, PageType type) {
      this(view, type, 1f);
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

  // State of this Pager when managing pages.
  public enum PagerState {
    // open. normal state.
    NORMAL,
    // open and managing pages.
    MANAGE_PAGES,
    // not open. launchables fragment is hidden
    HIDDEN
  }

  // Where the current drag is in relation to the swap regions.
  public enum SwapRegionLocation {
    LEFT,
    RIGHT,
    MIDDLE
  }

  private final LaunchablesModel mLaunchablesModel;

  private List<Page> mPages;
  private PagerAdapter mPagerAdapter;
  private OnPageChangeListeners mPageChangeListeners;

  // Dash apps.
  private List<ApplicationInfo> mAppInfoList;

  private AppsPageView mAppsPageView;
  private LaunchablesFragment mLaunchables;
  private DockBar mDockBar;
  private CustomPageIndicator mPagesIndicator;
  private LaunchablesDock mDock;
  private ViewGroup mDockContainer;
  private WallpaperView mWallpaperView;
  private ProgressBar mLoadingProgressBar;

  private FolderView mFolderView;
  private IconView mFolderIconView;

  private View.OnLongClickListener mLongClickListener;

  private IconViewRenderer mIconViewRenderer;

  private DropTarget.DragEnforcer mDragEnforcer;
  private final LaunchablesUiUtil mLaunchablesUiUtil;

  private final Spring mTranslateDockBarSpring;

  private int mPosition;
  private int mPositionOffsetPixels;
  private int mScrollState = 0;

  private CellLayout mDragTargetLayout = null;
  private int[] mTargetCell = new int[2];
  private int[] mEmptyCell = new int[2];
  private int[] mLastEmptyCell = new int[2];
  private final int[] mTempXY = new int[2];
  private final Rect mTempRect = new Rect();
  private final int mMaxCountX;
  private final int mMaxCountY;

  /* drag and drop members */
  private Bitmap mDragOutline;
  private CellLayout.CellInfo mDragInfo;
  private DragController mDragController; // For dragging launchables
  private DropTarget.DragObject mDragObject; // Data for the active drag

  private boolean mIsDragOccuring = false;
  private boolean mInScrollArea = false;
  private boolean mInDockArea = false;
  // True while a drag is over the delete area.
  private boolean mInDeleteArea = false;

  private final Set<com.facebook.dash.launchables.model.ItemInfo> mReorderedItemInfoSet = Sets.newHashSet();
  private final Set<com.facebook.dash.launchables.model.ItemInfo> mDeletedPageItemInfoSet = Sets.newHashSet();

  /* State of this pager */
  private PagerState mState = PagerState.NORMAL;

  // Index of the page being dragged.
  private int mDragPageIndex = -1;

  // True only when managing pages and a drag occurs.
  private boolean mIsDraggingPage = false;

  private boolean mIsScaleAnimating = false;

  // True when a page is being translated due for reordering.
  private boolean mIsTranslatingDragPage = false;

  // Where the current drag is over the swap regions.
  private SwapRegionLocation mSwapRegionLocation = SwapRegionLocation.MIDDLE;

  private Drawable mWallpaperDrawable;

  /**
   * Starts dragging a whole page while pages are being managed. It does nothing if the index is
   * out of range, the page view is not in touch mode, or the model lock cannot be taken, so a
   * failed start leaves no drag state behind.
   */
  public void startPageDrag(int index) {
    if (index < 0 || index >= mPages.size()) {
      return;
    }

    Page page = mPages.get(index);

    final View child = page.getPageView();
    if (!child.isInTouchMode()) {
      return;
    }

    if (!mLaunchablesModel.tryLock()) {
      return;
    }

    setDragOutlinePage(index, false);
    final int currentIndex = getCurrentItem();
    // A swap region is set only when the dragged page is directly next to the current one. For any
    // other index mSwapRegionLocation keeps its previous value.
    if (index != currentIndex) {
      if (index == currentIndex + 1) {
        // swap with the page on the rightmost
        mSwapRegionLocation = SwapRegionLocation.RIGHT;
      } else if (index == currentIndex - 1) {
        // swap with the page on the leftmost
        mSwapRegionLocation = SwapRegionLocation.LEFT;
      }
    }

    beginDragShared(child, this);

    mDockBar.setDockAction(DockActionButton.DockAction.REMOVE_PAGE);
    // Slides the dock bar from 1 to 0 while a page is dragged. onDropCompleted runs the spring
    // from 0 back to 1.
    mTranslateDockBarSpring.setCurrentValue(1);
    mTranslateDockBarSpring.setEndValue(0);

    // Posted so the adapter refresh runs after the drag has started, not during this call.
    LaunchablesPager.this.post(new Runnable() {
      @Override
      public void run() {
        mPagerAdapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Only the composite mPageChangeListeners may be set here. Any other listener throws, so extra
   * listeners must go through addOnPageChangeListener.
   */
  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    if (listener != mPageChangeListeners) {
      throw new RuntimeException("Use addOnPageChangeListener instead");
    } else {
      super.setOnPageChangeListener(listener);
    }
  }

  public void addOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
    Preconditions.checkNotNull(onPageChangeListener);
    mPageChangeListeners.add(onPageChangeListener);
  }

  public void removeOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
    Preconditions.checkNotNull(onPageChangeListener);
    mPageChangeListeners.remove(onPageChangeListener);
  }

  /**
   * The listener is stored and also applied to every existing page view, so pages present now get
   * it too.
   */
  @Override
  public void setOnLongClickListener(OnLongClickListener l) {
    mLongClickListener = l;
    int N = getPageCount();
    for (int i = 0; i < N; i += 1) {
      getPageByIndex(i).getPageView().setOnLongClickListener(l);
    }
  }

  public void setup(LaunchablesFragment launchables, WallpaperView wallpaper, AppsPageView appsPageView,
                    LaunchablesDock dock, ViewGroup dockContainer, CustomPageIndicator pageIndicator, DockBar dockBar,
                    ProgressBar loadingProgressBar, FolderView folderView) {
    mLaunchables = launchables;
    mWallpaperView = wallpaper;
    mDock = dock;
    mDockContainer = dockContainer;
    mPagesIndicator = pageIndicator;
    mDockBar = dockBar;
    mLoadingProgressBar = loadingProgressBar;
    mFolderView = folderView;
    mDragController = mLaunchables.getDragController();
    mDragEnforcer = new DropTarget.DragEnforcer(mLaunchables);
    mAppInfoList = Lists.newArrayList();

    mAppsPageView = appsPageView;

    // We need to have at least one shortcut page to start off with.
    addNewShortcutsPage(mMaxCountX, mMaxCountY);

    mWallpaperView.setBackgroundOnView(mWallpaperDrawable);

    // The page indicator receives page scroll callbacks.
    addOnPageChangeListener(mPagesIndicator);

    mFolderView.setOnFolderStateChangeListener(new FolderView.OnFolderStateChangeListener() {
      @Override
      public void onBeforeFolderOpened(FolderView folder) {
      }

      @Override
      public void onAfterFolderOpened(FolderView folder) {
      }

      @Override
      public void onBeforeFolderClosed(FolderView folder) {
        // Updates the empty cell after the folder closes, posted on the UI thread.
        LaunchablesPager.this.post(new Runnable() {
          @Override
          public void run() {
            updateEmptyCellForCurrentCellLayout();
          }
        });
      }

      @Override
      public void onAfterFolderClosed(FolderView folder) {
      }
    });
  }

  public void setShowSearchBar(boolean val) {
    mAppsPageView.setShowSearchBar(val);
  }

  public boolean isHidden() {
    return mState == PagerState.HIDDEN;
  }

  public int getScrollState() {
    return mScrollState;
  }

  public int getPosition() {
    return mPosition;
  }

  public int getPositionOffsetPixels() {
    return mPositionOffsetPixels;
  }

  public void setInDockArea(boolean isIn) {
    mInDockArea = isIn;
    updateEmptyCellForCurrentCellLayout();
  }

  public void setInDeleteArea(boolean isIn) {
    mInDeleteArea = isIn;
  }

  public void openFolder(View v, FolderInfo folderInfo) {
    mFolderIconView = (IconView) v;
    buildFolderView(folderInfo);
    mFolderView.startOpenFolderAnimation(folderInfo, (IconView) v, null);
  }

  public boolean isScaleAnimating() {
    return mIsScaleAnimating;
  }

  @Override
  public boolean supportsFlingToDelete() {
    return false;
  }

  @Override
  public void onFlingToDeleteCompleted() {
  }

  /**
   * Managing pages: a page dropped on the delete area is removed together with its items.
   * Otherwise a dragged item is restored, removed or kept, depending on where it landed.
   */
  @Override
  public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
    if (isManagingPages()) {
      if (mInDeleteArea) {
        Page removedPage = getPageByIndex(mDragPageIndex);
        if (removedPage.type == PageType.SHORTCUTS) {

          // Item infos are collected before the page is removed, while its CellLayout is still
          // reachable by mDragPageIndex.
          final CellLayout cellLayout = this.getCellLayoutByIndexIgnoreDockAndFolders(mDragPageIndex);
          for (int i = 0; i < cellLayout.getChildCount(); i += 1) {
            final View view = cellLayout.getChildAt(i);
            final com.facebook.dash.launchables.model.ItemInfo tag = (com.facebook.dash.launchables.model.ItemInfo) view.getTag();
            mDeletedPageItemInfoSet.add(tag);
          }

          mPages.remove(mDragPageIndex);

          // Deleting the last page leaves a fresh empty page in its place, shown at half scale.
          if (mPages.isEmpty()) {
            addNewShortcutsPage(mMaxCountX, mMaxCountY);
            Page newPage = mPages.get(0);
            View newPageView = newPage.getPageView();
            ViewHelper.setScaleX(newPageView, 0.5f);
            ViewHelper.setScaleY(newPageView, 0.5f);
          }

          mPagerAdapter.notifyDataSetChanged();
        }
        // Cleared so later drags do not treat a drop as a page delete.
        mInDeleteArea = false;
      }

      // Animate the dock bar back
      mTranslateDockBarSpring.setCurrentValue(0);
      mTranslateDockBarSpring.setEndValue(1);
    } else {
      mDockBar.setDockAction(DockActionButton.DockAction.APP_DRAWER);
      View cell = mDragInfo.cell;

      if (!success) {
        // The drag was cancelled or not dropped on a host.
        if (mDragInfo != null) {
          CellLayout cellLayout = getParentCellLayout(cell);
          cellLayout.onDropChild(cell);
        }
      } else if (mInDeleteArea || (!mFolderView.isOpen() && !mInDockArea && target != this)) {
        // if the item was dropped outside our drop target, or the folder/dock area, remove it
        if (mDragInfo != null) {
          int type = getItemTypeForCell(cell);
          // Type 0 removes nothing. Type 1 is handled as a shortcut and type 2 as a folder, each
          // removed from both the model and this pager.
          if (type != 0) {
            removeCellFromParent(cell);

            switch (type) {
              case 1:
                ShortcutInfo shortcutInfo = (ShortcutInfo) cell.getTag();
                mLaunchablesModel.removeShortcut(shortcutInfo);
                removeShortcut(shortcutInfo);
                break;
              case 2:
                FolderInfo folderInfo = (FolderInfo) cell.getTag();
                mLaunchablesModel.removeFolder(folderInfo);
                removeFolder(folderInfo);
                break;
              default:
                break;
            }
          }

          if (cell instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) cell);
          }
        }
      }

      // A cancelled drag leaves the dragged view hidden, so it is shown again here.
      if (d.cancelled && cell != null) {
        cell.setVisibility(View.VISIBLE);
      }

      mDragOutline = null;
      mDragInfo = null;

      // Reset the in delete area flag so that other drag and drop events for non page tiles won't go into this code path
      mInDeleteArea = false;

      // Pages left empty by the move are removed before the reordered items are saved.
      removeEmptyShortcutsPages();

      updateItemInfoSet(mReorderedItemInfoSet);
    }
  }

  /**
   * Removing a shortcut from an open folder closes the folder and updates its icon. A folder left
   * with one shortcut is replaced by that shortcut.
   */
  private void removeCellFromParent(View cell) {
    CellLayout layout = getParentCellLayout(cell);
    if (layout != null) {
      if (layout == mFolderView.getContentView()) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) cell.getTag();
        FolderInfo folderInfo = (FolderInfo) mFolderIconView.getTag();

        folderInfo.remove(shortcutInfo);
        mFolderView.startCloseFolder(null, true);

        if (folderInfo.getSize() == 1) {
          // we need to convert the folderInfo back to a shortcutInfo
          ShortcutInfo lastShortcutInfo = folderInfo.get(0);
          folderInfo.remove(lastShortcutInfo);
          replaceFolderWithShortcut(folderInfo, lastShortcutInfo, mFolderIconView);
        } else {
          updateFolder(folderInfo);
          mIconViewRenderer.renderFolderIconView(mFolderIconView, folderInfo);
        }
      }
      layout.removeView(cell);
    }
  }

  /**
   * During an item drag this jumps to the nearest earlier page with room for the item. Otherwise
   * it moves one page left. An index of -1 makes scrollToPage show the out of space message.
   */
  @Override
  public void scrollLeft(boolean isDragging) {
    if (!isHidden() && !mFolderView.isOpen()) {
      int newIndex = -1;
      if (isDragging && !mIsDraggingPage) {
        // Get previous page that has an empty area for the item
        newIndex = getPreviousPageWithVacantArea();
      } else {
        int currentIndex = getCurrentItem();
        if (currentIndex > 0) {
          newIndex = currentIndex - 1;
        }
      }
      // 0: scrolling left
      scrollToPage(newIndex, 0);
    }
  }

  /**
   * The rightward mirror of scrollLeft: the nearest later page with room, or the next page, or -1
   * at the end.
   */
  @Override
  public void scrollRight(boolean isDragging) {
    if (!isHidden() && !mFolderView.isOpen()) {
      int newIndex = -1;
      if (isDragging && !mIsDraggingPage) {
        // Get next page that has an empty area for the item
        newIndex = getNextPageWithVacantArea();
      } else {
        int currentIndex = getCurrentItem();

        if (currentIndex < getPageCount() - 1) {
          newIndex = currentIndex + 1;
        }
      }

      // 1: scrolling right
      scrollToPage(newIndex, 1);
    }
  }

  /**
   * scrollDirection is 0 for left and 1 for right. Any index outside the page list shows the out
   * of space message instead of scrolling.
   */
  private void scrollToPage(int newIndex, int scrollDirection) {
    if (newIndex >= 0 && newIndex < mPages.size()) {
      switch (mState) {
        case MANAGE_PAGES:
          // Ignored while a dragged page is still being translated, so swaps do not overlap.
          if (mIsTranslatingDragPage) {
            return;
          }
          if (mIsDraggingPage) {
            // Scrolling right to index 2 swaps against index 3. Scrolling left to 2 swaps against
            // 1, and scrolling left to 0 passes -1.
            if (scrollDirection == 1) {
              swapPagesIfNecessary(mDragObject, mDragPageIndex, newIndex + 1);
            } else if (scrollDirection == 0) {
              int nearestIndex = (newIndex - 1 >= 0 ? newIndex - 1 : -1);
              swapPagesIfNecessary(mDragObject, mDragPageIndex, nearestIndex);
            }
          }
          break;
        default:
          // For an item drag, the empty cell on the new page is the free area nearest to the
          // center of the current target cell. That layout is snapshotted before the page turns.
          CellLayout currentLayout = getCellLayoutByIndex(newIndex);
          currentLayout.cellToCenterPoint(mTargetCell[0], mTargetCell[1], mTempXY);
          currentLayout.findNearestArea(mTempXY[0], mTempXY[1], null, false, mTempXY);
          mEmptyCell[0] = mTempXY[0];
          mEmptyCell[1] = mTempXY[1];
          saveSnapshot(currentLayout);
          break;
      }

      setCurrentItem(newIndex, true);
    } else {
      mLaunchables.showOutOfSpaceMessage();
    }
  }

  @Override
  public boolean onEnterScrollArea(int x, int y, int scrollDirection) {
    // No page scroll while the drag is over the dock or a folder is open.
    if (mInDockArea || mFolderView.isOpen()) {
      return false;
    }

    boolean isPortrait = !mLaunchablesUiUtil.isScreenLandscape(getContext());
    // in portrait mode, only use the scroll area when the point is inside the pager
    if (isPortrait) {
      getHitRect(mTempRect);
      if (!mTempRect.contains(x, y)) {
        return false;
      }
    }

    boolean handled = false;
    if (!isHidden()) {
      mInScrollArea = true;

      // A page drag counts as handled without touching cell layouts or snapshots.
      if (mIsDraggingPage) {
        return true;
      }

      int currentItem = getCurrentItem();
      int nextPageItem = currentItem;

      // 0: scrolling left
      if (scrollDirection == 0) {
        nextPageItem = currentItem - 1;
      } else {
        nextPageItem = currentItem + 1;
      }

      // restore the snapshot of the layout the drag was over
      restoreSnapshot(mDragTargetLayout);
      // -1 marks that no empty cell has been chosen on the new layout yet.
      mLastEmptyCell[0] = mLastEmptyCell[1] = -1;

      // cancel highlighting until the icon is dropped
      setCurrentDropLayout(null);

      // make sure that the next page is valid, we are in the scroll area
      if (nextPageItem >= 0 && nextPageItem < mPages.size()) {
        CellLayout nextPage = getCellLayoutByIndex(nextPageItem);
        setCurrentDragOverlappingLayout(nextPage);
        invalidate();
        handled = true;
      }
    }

    return handled;
  }

  @Override
  public boolean onExitScrollArea() {
    boolean handled = false;
    if (mInScrollArea) {
      invalidate();

      // After an item drag leaves the scroll area, the current layout becomes the drop layout
      // again, with a fresh snapshot.
      if (!mIsDraggingPage) {
        CellLayout layout = getCurrentDropLayout();
        saveSnapshot(layout);
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
      }

      handled = true;
      mInScrollArea = false;
    }

    return handled;
  }

  @Override
  public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
    mIsDragOccuring = true;

    if (mState == PagerState.MANAGE_PAGES) {
      mIsDraggingPage = true;
    }

    // Only items reordered during this drag are saved when it completes.
    mReorderedItemInfoSet.clear();

    // Orientation stays locked for the whole drag. onDragEnd unlocks it after a delay.
    mLaunchablesUiUtil.lockScreenOrientation(mLaunchables.getActivity());
  }

  @Override
  public void onDragEnd() {
    mIsDragOccuring = false;
    mIsDraggingPage = false;
    // Resets any dock bar offset left by the spring during a page drag.
    ViewHelper.setTranslationY(mDockBar, 0);

    mLaunchablesUiUtil.unlockScreenOrientation(mLaunchables.getActivity(), 500L);
  }

  @Override
  public boolean isDropEnabled() {
    return true;
  }
}

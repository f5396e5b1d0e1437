package com.facebook.dash.launchables.fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.R;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DragView;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringSystem;
import com.facebook.ui.animations.AnimationUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.Nullable;

/**
 * Pager of launcher pages that is also the drag source, drop target and drag scroller for items
 * and for whole pages.
 */
public class LaunchablesPager extends ViewPager implements DragSource, DragScroller, DragController.DragListener,
        DropTarget {

    private static enum DragMode {
        NONE,
        CREATE_FOLDER,
        ADD_TO_FOLDER,
        REORDER
    }

    public static enum PagerState {
        NORMAL,
        MANAGE_PAGES,
        HIDDEN
    }

    public static enum PageType {
        SHORTCUTS
    }

    public class Page {
        public final PageType type;
        private final View view;
        private boolean mIsBeingDragged;

        public Page(View view, PageType type) {
            this(view, type, 1.0f);
        }

        public Page(View view, PageType type, float scaledZoom) {
            this.view = view;
            this.type = type;
            mIsBeingDragged = false;
        }

        public View getPageView() {
            return view;
        }

        public void setIsBeingDragged(boolean beingDragged) {
            mIsBeingDragged = beingDragged;
        }

        public boolean isBeingDragged() {
            return mIsBeingDragged;
        }
    }

    private List<Page> mPages;
    private LaunchablesDock mDock;
    private DockBar mDockBar;
    private PagerAdapter mPagerAdapter;
    private final SpringSystem mSpringSystem;
    private CellLayout mDragTargetLayout = null;
    private CellLayout mDragOverlappingLayout = null;
    private int[] mTargetCell = new int[2];
    private int[] mEmptyCell = new int[2];
    private int[] mSavedEmptyCell = new int[2];
    private int mDragOverX = -1;
    private int mDragOverY = -1;
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;
    private boolean mInDockArea = false;
    /**
     * Items whose screen index was lowered because an earlier page was removed; removePages hands
     * them to updateItemInfoSet.
     */
    private final Set<com.facebook.dash.launchables.model.ItemInfo> mShiftedItemInfoSet = Sets.newHashSet();
    private IconView mDragOverFolderIcon = null;
    private FolderView mFolderView;
    private DragMode mDragMode = DragMode.NONE;
    private int mDragPageIndex = -1;
    private FolderCreationTask mFolderCreationTask;
    private boolean mIsSwappingPages = false;
    private boolean mIsTranslatingDragPage = false;
    private final Spring mPageSwapSpring;
    private final Spring mTranslatePageSpring;
    private LaunchablesPager.LaunchablesPageDragOutlineView mPageDragOutlineView;
    private LaunchablesPager.LaunchablesPageDragOutlineView mPageFadeDragOutlineView;
    private final AnimationUtil mAnimationUtil;
    private final float mPageDragViewStartScale;
    private final int mDragViewOffsetX;
    private final int mDragViewOffsetY;

    private ScheduledFuture<?> mFolderCreationAlarm;
    private ScheduledFuture<?> mReorderAlarm;

    private IconViewRenderer mIconViewRenderer;
    private LaunchablesFragment mLaunchables;
    private final LayoutInflater mInflater;

    /**
     * Appends a shortcuts page at the end of mPages. notifyDataSetChanged is required so the
     * adapter shows the new page.
     */
    private Page addNewShortcutsPage(int countX, int countY) {
        View pageView = mInflater.inflate(R.layout.shortcuts_page, null);
        CellLayout cellLayout = (CellLayout) pageView.findViewById(R.id.cell_layout);

        ViewGroup.LayoutParams layoutParams = cellLayout.getLayoutParams();
        layoutParams.height = mLaunchables.getPagerShortcutsContentHeight(countY);
        cellLayout.setLayoutParams(layoutParams);

        cellLayout.setGridSize(countX, countY);
        cellLayout.setup(new DragEnforcer(mLaunchables), mSpringSystem, CellLayout.CellArrangement.FREEFORM);

        Page page = new Page(pageView, PageType.SHORTCUTS);
        mPages.add(page);
        mPagerAdapter.notifyDataSetChanged();
        requestLayout();
        return page;
    }

    /**
     * Removes only the children; the pages stay, so the page count is unchanged.
     */
    private void clearAllShortcutsPages() {
        int pages = getPageCount();
        for (int i = pages - 1; i >= 0; i--) {
            Page page = getPageByIndex(i);
            if (page.type == PageType.SHORTCUTS) {
                CellLayout cellLayout = getCellLayoutOnPage(page);
                cellLayout.removeAllViews();
            }
        }
    }

    /**
     * Removes shortcuts pages with no children, but never all of them. If every shortcuts page is
     * empty, one is kept: the current page if it is among them, else the first empty one.
     */
    private void removeEmptyShortcutsPages() {
        boolean removeCurrentPage = false;
        final int currentItem = getCurrentItem();
        final List<Page> removePages = Lists.newArrayList();
        int totalShortcutsPages = 0;
        for (int i = 0; i < getPageCount(); i++) {
            Page page = getPageByIndex(i);
            if (page.type == PageType.SHORTCUTS) {
                totalShortcutsPages++;
                CellLayout cellLayout = getCellLayoutOnPageIgnoreDockAndFolders(page);
                if (cellLayout.getChildCount() == 0) {
                    removeCurrentPage |= (currentItem == i);
                    removePages.add(page);
                }
            }
        }

        if (removeCurrentPage) {
            if (removePages.size() == totalShortcutsPages) {
                // Every shortcuts page is empty, so the current one stays and the rest go without
                // moving the pager.
                removePages.remove(getPageByIndex(currentItem));
                removePages(removePages);
            } else {
                // Navigate first then remove the pages behind the scenes so it looks like we didn't move.
                final int moveToPage = currentItem + (currentItem > 0 ? -1 : 1);
                // Page 0 moves to page 1; any other page moves one to the left, e.g. 3 to 2. Pages
                // are removed only after the move comes to rest.
                OnPageChangeListener listener = new SimpleOnPageChangeListener() {

                    private int mLastState = SCROLL_STATE_IDLE;

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // If the user drags during the move and releases, the settle is re-aimed
                        // at moveToPage.
                        if (mLastState == SCROLL_STATE_DRAGGING && state == SCROLL_STATE_SETTLING) {
                            setCurrentItem(moveToPage, true);
                        } else if (state == SCROLL_STATE_IDLE) {
                            // Removal runs on the first idle state only; the listener then
                            // unregisters itself so later scrolls remove nothing.
                            removePages(removePages);
                            removeOnPageChangeListener(this);
                        }

                        mLastState = state;
                    }
                };
                addOnPageChangeListener(listener);
                setCurrentItem(moveToPage, true);
            }
        } else {
            // If every shortcuts page is empty, keep one of them.
            if (totalShortcutsPages == removePages.size()) {
                // Keeps the lowest-index empty shortcuts page.
                removePages.remove(0);
            }

            removePages(removePages);
        }
    }

    /**
     * For each removed page, items on every later page get screen decremented so screen keeps
     * matching the page index. Removing index 1 of 4 turns screens 2 and 3 into 1 and 2. The shift
     * must run before mPages.remove, because getIndexOfPage needs the page still in the list. An
     * item shifted by two removals is decremented twice but stored once in the set.
     */
    private void removePages(List<Page> pages) {
        for (int i = 0; i < pages.size(); i++) {
            Page removePage = pages.get(i);
            for (int j = getIndexOfPage(removePage) + 1; j < mPages.size(); j++) {
                CellLayout cellLayout = getCellLayoutByIndexIgnoreDockAndFolders(j);
                for (int x = 0; x < cellLayout.getChildCount(); x++) {
                    com.facebook.dash.launchables.model.ItemInfo itemInfo =
                            (com.facebook.dash.launchables.model.ItemInfo) cellLayout.getChildAt(x).getTag();
                    itemInfo.screen--;
                    mShiftedItemInfoSet.add(itemInfo);
                }
            }
            mPages.remove(removePage);
        }

        updateItemInfoSet(mShiftedItemInfoSet);
        mPagerAdapter.notifyDataSetChanged();
        requestLayout();
    }

    /**
     * Only an animated transition resets the pager, and it does so to NORMAL without animation.
     */
    public void resetPagerIfNeeded(boolean didAnimate) {
        if (didAnimate) {
            setPagerState(PagerState.NORMAL, false);
        }
    }

    /**
     * Slides the released page drag view from its drop position to the outline's slot, scales it
     * back to 1 and fades out the outline.
     */
    private class LaunchablesTranslatePageSpringListener extends SimpleSpringListener {
        /**
         * Callbacks ignore the spring until setup has run.
         */
        private boolean mIsInitialized = false;
        private int mDragStartX;
        private int mDragStartY;
        private int mDragEndX;
        private int mDragEndY;
        private DragView mDragView;

        public LaunchablesTranslatePageSpringListener() {}

        public void setup(DragObject d, int indexDropped) {
            mIsInitialized = true;
            mDragView = d.dragView;
            mDragStartX = (int) ViewHelper.getX(mDragView);
            mDragStartY = (int) ViewHelper.getY(mDragView);

            mDragEndX = getDragOutlineDropX(indexDropped);
            mDragEndY = getDragOutlineDropY(indexDropped);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // The dock and dock bar end the drag only after the view has arrived.
            if (mIsInitialized && spring == mTranslatePageSpring) {
                mIsTranslatingDragPage = false;
                mDock.onDragEnd();
                mDockBar.onDragEnd();
                mDragView.remove();
                showAllPages();
            }
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            if (mIsInitialized && spring == mTranslatePageSpring) {
                float springCurrentValue = (float) spring.getCurrentValue();

                // Linear blend by spring value: start x 100, end 300, value 0.5 gives 200.
                int translateX = (int) ((mDragEndX - mDragStartX) * springCurrentValue + mDragStartX);
                int translateY = (int) ((mDragEndY - mDragStartY) * springCurrentValue  + mDragStartY);

                ViewHelper.setX(mDragView, translateX);
                ViewHelper.setY(mDragView, translateY);
                // Scale runs from mPageDragViewStartScale at 0 to 1 at 1; a start of 0.8 gives 0.9
                // at 0.5.
                float scale = (1 - mPageDragViewStartScale) * springCurrentValue + mPageDragViewStartScale;
                ViewHelper.setScaleX(mDragView, scale);
                ViewHelper.setScaleY(mDragView, scale);

                ViewHelper.setAlpha(mPageDragOutlineView, 1 - springCurrentValue);
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {
            if (mIsInitialized && spring == mTranslatePageSpring) {
                mIsTranslatingDragPage = true;
            }
        }
    }

    /**
     * Spring listener that animates the desired pages between predefined swap ordering and back.
     */
    private class LaunchablesPageSwapSpringListener extends SimpleSpringListener {
        private int mPageIndex1;
        private int mPageIndex2;
        private Page mPage1;
        private Page mPage2;
        private View mPageView1;
        private View mPageView2;
        private float mTransX1;
        private float mTransX2;
        private int mDragOutlineViewIndex = -1;

        /**
         * The list entries are swapped at once; the views are then offset so they still appear in
         * their old slots, and the spring eases the offset to zero.
         */
        public LaunchablesPageSwapSpringListener(int pageIndex1, int pageIndex2) {
            mPageIndex1 = pageIndex1;
            mPageIndex2 = pageIndex2;
            mPage1 = mPages.get(pageIndex1);
            mPage2 = mPages.get(pageIndex2);
            int fadeOutlineX = 0;

            int oldDragPageIndex = mDragPageIndex;

            // Swap the two pages in the page list
            mPages.set(mPageIndex2, mPage1);
            mPages.set(mPageIndex1, mPage2);

            // The dragged page's slot is drawn by mPageDragOutlineView instead of its page view,
            // and mDragPageIndex follows the page to its new index.
            if (mPageIndex1 == mDragPageIndex) {
                mPageView1 = mPageDragOutlineView;
                mDragOutlineViewIndex = 1;
                fadeOutlineX = getFadeInOutlineX(mPageIndex2);

                // Update current page index to animate with drag view
                mDragPageIndex = mPageIndex2;
            } else {
                mPageView1 = mPages.get(mPageIndex2).getPageView();
            }

            // The mDragOutlineViewIndex check keeps this branch from matching again after the
            // first branch has just set mDragPageIndex to mPageIndex2.
            if (mPageIndex2 == mDragPageIndex && mDragOutlineViewIndex == -1) {
                mPageView2 = mPageDragOutlineView;
                mDragOutlineViewIndex = 2;
                fadeOutlineX = getFadeInOutlineX(mPageIndex1);

                mDragPageIndex = mPageIndex1;
            } else {
                mPageView2 = mPages.get(mPageIndex1).getPageView();
            }

            // Offset by half a page width plus the page margin
            float transLeftX = mPage1.getPageView().getWidth() * 0.5f + getScaledPageMargin();
            // Width 600 and margin 20 give 320; with pageIndex1 <= pageIndex2 page 1 starts at
            // -320 and page 2 at +320.
            if (pageIndex1 <= pageIndex2) {
                // Negate the offset when the first page comes before the second
                transLeftX = -transLeftX;
            }

            // Pages 1 and 2 start offset in opposite directions
            mTransX1 = transLeftX;
            mTransX2 = -mTransX1;
            ViewHelper.setTranslationX(mPageView1, mTransX1);
            ViewHelper.setTranslationX(mPageView2, mTransX2);

            mPagerAdapter.notifyDataSetChanged();

            // Manages the drawing order of the views in the drag layer
            if (mDragOutlineViewIndex > 0) {
                mLaunchables.getDragLayer().removeView(mPageFadeDragOutlineView);
                // Re-adding at index 0 draws the fading outline beneath the other drag-layer
                // children. It starts at alpha 0 in the dragged page's new slot, at the outline's
                // current y.
                mLaunchables.getDragLayer().addView(mPageFadeDragOutlineView, 0);
                ViewHelper.setVisibility(mPageFadeDragOutlineView, VISIBLE);
                ViewHelper.setX(mPageFadeDragOutlineView, fadeOutlineX);
                ViewHelper.setY(mPageFadeDragOutlineView, ViewHelper.getY(mPageDragOutlineView));
                ViewHelper.setAlpha(mPageFadeDragOutlineView, 0);
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            if (spring == mPageSwapSpring) {
                mIsSwappingPages = false;
                ViewHelper.setTranslationX(mPageView1, 0);
                ViewHelper.setTranslationX(mPageView2, 0);
                ViewHelper.setVisibility(mPageFadeDragOutlineView, GONE);
                ViewHelper.setAlpha(mPageView1, 1);
                ViewHelper.setAlpha(mPageView2, 1);
                mPageView1 = null;
                mPageView2 = null;
                mPageIndex1 = -1;
                mPageIndex2 = -1;
                // A new listener is built per swap; detaching keeps this one from reacting when
                // the shared spring runs for the next swap.
                mPageSwapSpring.removeListener(this);
            }
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            if (spring == mPageSwapSpring) {
                float springCurrentValue = (float) spring.getCurrentValue();
                float swapTransX1 = (1 - springCurrentValue) * mTransX1;
                float swapTransX2 = (1 - springCurrentValue) * mTransX2;

                float fadeOutValue = 1 - springCurrentValue;

                // The outline side is not slid: it fades out while the fade outline fades in at
                // the new slot, and only the other page moves.
                if (mDragOutlineViewIndex == 1) {
                    ViewHelper.setTranslationX(mPageView2, swapTransX2);
                    ViewHelper.setAlpha(mPageView1, fadeOutValue);
                    ViewHelper.setAlpha(mPageFadeDragOutlineView, springCurrentValue);
                } else if (mDragOutlineViewIndex == 2) {
                    ViewHelper.setTranslationX(mPageView1, swapTransX1);
                    ViewHelper.setAlpha(mPageView2, fadeOutValue);
                    ViewHelper.setAlpha(mPageFadeDragOutlineView, springCurrentValue);
                } else {
                    ViewHelper.setTranslationX(mPageView1, swapTransX1);
                    ViewHelper.setTranslationX(mPageView2, swapTransX2);
                }
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {
            if (spring == mPageSwapSpring) {
                mIsSwappingPages = true;
            }
        }
    }

    /**
     * Returns the layout that a dragged item would currently be dropped into
     *
     * @return The layout that a dragged item would currently be dropped into
     */
    public CellLayout getCurrentDropLayout() {
        // Priority is an open folder, then the dock area, then the current page.
        CellLayout dropLayout = null;
        if (mFolderView.isOpen()) {
            dropLayout = mFolderView.getContentView();
        } else if (mInDockArea) {
            dropLayout = mDock.getCellLayout();
        } else {
            Page page = getCurrentPage();
            switch (page.type) {
            case SHORTCUTS:
                dropLayout = getCurrentCellLayout();
                break;
            }
        }
        return dropLayout;
    }

    private void setCurrentDropLayout(CellLayout cellLayout) {
        // Acts only on a change: the old layout exits before the new one enters, and pending
        // reorder, folder creation and the hovered cell (-1, -1) are reset so no state carries
        // into the new layout.
        if (mDragTargetLayout != cellLayout) {
            if (mDragTargetLayout != null) {
                mDragTargetLayout.onDragExit();
            }
            mDragTargetLayout = cellLayout;
            if (mDragTargetLayout != null) {
                mDragTargetLayout.onDragEnter();
            }
            cleanupReorder(true);
            cleanupFolderCreation();
            setCurrentDropOverCell(-1, -1);
        }
    }

    private void setCurrentDragOverlappingLayout(CellLayout layout) {
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }
        mDragOverlappingLayout = layout;
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(true);
        }
        invalidate();
    }

    private void setCurrentDropOverCell(int x, int y) {
        // Moving to another cell drops back to NONE, cancelling pending folder, reorder and
        // add-to-folder work.
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(DragMode.NONE);
        }
    }

    /**
     * Each mode clears the pending state of the others and keeps its own. Switching to NONE resets
     * the reorder position but leaves a scheduled reorder alarm running.
     */
    private void setDragMode(DragMode dragMode) {
        if (dragMode != mDragMode) {
            switch (dragMode) {
            case NONE:
                cleanupAddToFolder();
                cleanupReorder(false);
                cleanupFolderCreation();
                break;
            case ADD_TO_FOLDER:
                cleanupReorder(true);
                cleanupFolderCreation();
                break;
            case CREATE_FOLDER:
                cleanupAddToFolder();
                cleanupReorder(true);
                break;
            case REORDER:
                cleanupAddToFolder();
                cleanupFolderCreation();
                break;
            }
            mDragMode = dragMode;
        }
    }

    private void cleanupFolderCreation() {
        if (mFolderCreationTask != null && !mFolderCreationTask.isCanceled()) {
            mFolderCreationTask.cancel();
        }
        if (mFolderCreationAlarm != null) {
            // cancel(false) does not interrupt a task already running; the future reference stays
            // set.
            mFolderCreationAlarm.cancel(false);
        }
    }

    private void cleanupAddToFolder() {
        if (mDragOverFolderIcon != null) {
            mDragOverFolderIcon.onDragExit(null);
            mDragOverFolderIcon = null;
        }
    }

    private void cleanupReorder(boolean cancelAlarm) {
        if (cancelAlarm && mReorderAlarm != null) {
            mReorderAlarm.cancel(false);
        }
        // -1 means no reorder position has been recorded.
        mLastReorderX = -1;
        mLastReorderY = -1;
    }

    /**
     * Does nothing for a null layout; the saved empty cell is paired with the layout's snapshot.
     */
    private void saveSnapshot(@Nullable CellLayout dropTargetLayout) {
        if (dropTargetLayout != null) {
            dropTargetLayout.saveSnapshot();
            mSavedEmptyCell[0] = mEmptyCell[0];
            mSavedEmptyCell[1] = mEmptyCell[1];
        }
    }

    private void restoreSnapshot(@Nullable CellLayout dropTargetLayout) {
        if (dropTargetLayout != null) {
            dropTargetLayout.restoreSnapshot();
            // Restoring also points the target cell back at the saved empty cell.
            mTargetCell[0] = mEmptyCell[0] = mSavedEmptyCell[0];
            mTargetCell[1] = mEmptyCell[1] = mSavedEmptyCell[1];
        }
    }

    /**
     * Each call should be matched by disablePageHardwareLayer on the same index.
     */
    private void enablePageHardwareLayer(int index) {
        View pageView = getPageViewByIndex(index);
        mAnimationUtil.renderInHardwareLayer(pageView);
    }

    private void disablePageHardwareLayer(int index) {
        View pageView = getPageViewByIndex(index);
        mAnimationUtil.removeFromHardwareLayer(pageView);
    }

    public IconView addShortcutIconView(
            long container,
            int screen,
            CellLayout cellLayout,
            ShortcutInfo shortcut,
            int cellX,
            int cellY) {
        IconView icon = mIconViewRenderer.renderShortcutIconView(null, shortcut);
        icon.setTag(shortcut);
        // The view id is derived from container, screen and cell. The model object is set as the
        // tag, which removePages reads back as ItemInfo.
        icon.setId(LaunchablesModel.getCellLayoutChildId(container, screen, cellX, cellY));

        cellLayout.addViewAt(icon, -1, cellX, cellY, true);

        return icon;
    }

    public IconView addFolderIconView(
            long container,
            int screen,
            CellLayout cellLayout,
            FolderInfo curFolder,
            int cellX,
            int cellY) {
        IconView folder = mIconViewRenderer.renderFolderIconView(null, curFolder);
        folder.setTag(curFolder);
        folder.setId(LaunchablesModel.getCellLayoutChildId(container, screen, cellX, cellY));

        cellLayout.addViewAt(folder, -1, cellX, cellY, true);

        return folder;
    }

    private int[] findNearestArea(int pixelX, int pixelY, CellLayout layout, int[] recycle) {
        return layout.findNearestArea(pixelX, pixelY, recycle);
    }

    private int[] findNearestAreaIgnoreOccupied(int pixelX, int pixelY, CellLayout layout, int[] recycle) {
        return layout.findNearestArea(pixelX, pixelY, null, true, recycle);
    }

    /**
     * Writes into recycle when given, to avoid allocating. With mDragViewOffsetX 10, x 200 and
     * xOffset 30, the left edge is 180; a region 80 wide puts the center at 220.
     */
    private float[] getDragViewVisualCenter(int x, int y, int xOffset, int yOffset, DragView dragView, float[] recycle) {
        final float res[];
        if (recycle == null) {
            res = new float[2];
        } else {
            res = recycle;
        }

        // First off, the drag view has been shifted in a way that is not represented in the
        // x and y values or the x/yOffsets.
        x += mDragViewOffsetX;
        y += mDragViewOffsetY;

        int leftEdge = x - xOffset;
        int topEdge = y - yOffset;

        // Integer halving: a region width of 81 adds 40.
        res[0] = dragView.getDragRegion().width() / 2 + leftEdge;
        res[1] = dragView.getDragRegion().height() / 2 + topEdge;
        return res;
    }
}

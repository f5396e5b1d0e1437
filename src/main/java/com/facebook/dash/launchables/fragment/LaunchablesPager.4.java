package com.facebook.dash.launchables.fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.facebook.R;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.util.LaunchablesSoundPlayer;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.IconView;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LaunchablesPager extends ViewPager implements
        DragSource,
        DragScroller,
        DragController.DragListener,
        DropTarget {

    public enum SwapDirection {
        LEFT,
        RIGHT,
        NONE
    }

    public enum SwapRegionLocation {
        LEFT,
        RIGHT,
        MIDDLE
    }

    /**
     * DragMode for the current drag operation
     */
    private enum DragMode {
        NONE,
        CREATE_FOLDER,
        ADD_TO_FOLDER,
        REORDER,
    }

    public class Page {
        public final PageType type;
        private final View view;
        private boolean mIsBeingDragged;

        public Page(View view, PageType type) {
            this (view, type, 1f);
        }

        public Page(View view, PageType type, float visibility) {
            this.view = view;
            this.type = type;
            this.mIsBeingDragged = false;
        }

        public View getPageView () {
            return view;
        }

        public void setIsBeingDragged (boolean isBeingDragged) {
            this.mIsBeingDragged = isBeingDragged;
        }

        public boolean isBeingDragged () {
            return this.mIsBeingDragged;
        }
    }

    private CellLayout mDragTargetLayout = null;
    private CellLayout mDropToLayout = null;

    private Bitmap mDragOutline;
    private int[] mTargetCell = new int[2];
    private int[] mEmptyCell = new int[2];
    private int[] mDragCell = new int[2];
    /** The target cell of the last reorder. */
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;
    private final int[] mTempXY = new int[2];
    /** Remembers the current pivot location of the drag view so it can be restored. */
    private final float[] mDragPivotXY = new float[2];
    private float[] mDragViewVisualCenter = new float[2];

    private LaunchablesFragment mLaunchables;
    private DragController mDragController;
    private DockBar mDockBar;
    private DropTarget.DragObject mDragObject;
    private DropTarget.DragEnforcer mDragEnforcer;

    private List<Page> mPages;

    // Whether the DragView tells us it's in a scroll area.
    private boolean mInScrollArea = false;
    // Whether the DragView is overlapping the screen-space bounds of the dock bar trash.
    private boolean mInDeleteArea = false;
    private PagerAdapter mPagerAdapter;

    private PagerState mState = PagerState.NORMAL;
    private CellLayout.CellInfo mDragInfo;
    private final ScheduledExecutorService mUiExecutorService;
    private final LaunchablesModel mLaunchablesModel;

    /**
     * Whether we should create a folder when the drag completes, based on where the user
     * dropped.
     */
    private boolean mCreateFolderOnDrop = false;
    /**
     * Whether we should add to an existing folder when the drag completes, based on where the user
     * dropped.
     */
    private boolean mAddToExistingFolderOnDrop = false;

    private DragMode mDragMode = DragMode.NONE;

    // Used to prevent us from posting multiple reorder Runnables to the main thread.
    private ScheduledFuture<?> mReorderAlarm;
    // Temporarily stores the reorder that will be executed if mReorderAlarm executes.
    private Runnable mReorderTask;

    private int mDragPageIndex = -1;
    private boolean mIsDraggingPage = false;

    private SwapRegionLocation mSwapRegionLocation = SwapRegionLocation.MIDDLE;
    private SwapDirection mSwapDirection = SwapDirection.NONE;

    /**
     * Debounces reordering: each call cancels the pending alarm and restarts the 350 ms wait, so
     * the icons only shift once the drag has rested on a cell for 350 ms. The Runnable is built
     * once and reused, and it reads mTargetCell when it runs, not when it was scheduled.
     */
    private void scheduleReorder() {
        if (!shouldReorder()) {
            return;
        }
        if (mReorderTask == null) {
            mReorderTask = new Runnable() {
                @Override
                public void run() {
                    // A negative coordinate means no target cell was found, so nothing is
                    // reordered.
                    if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
                        if (mDragMode == DragMode.NONE || mDragMode == DragMode.REORDER) {
                            setDragMode(DragMode.REORDER);
                            mLastReorderX = mTargetCell[0];
                            mLastReorderY = mTargetCell[1];
                            realTimeReorder(mEmptyCell, mTargetCell);
                        } else if (mDragMode == DragMode.ADD_TO_FOLDER || mDragMode == DragMode.CREATE_FOLDER) {
                            realTimeReorder(mEmptyCell, mTargetCell);
                        }
                    }
                }
            };
        }
        if (mReorderAlarm != null) {
            mReorderAlarm.cancel(false);
        }
        mReorderAlarm = mUiExecutorService.schedule(mReorderTask,
                350L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDragOver(DragObject d) {
        // While the drag view reports a scroll area, or the pager is hidden, no delete, page swap
        // or cell feedback is computed.
        if (mInScrollArea || isHidden()) {
            return;
        }

        int dragWidth = d.dragView.getWidth();
        int dragHeight = d.dragView.getHeight();
        // Drag objects which have no size get no page swapping or delete feedback.
        if (dragWidth > 0 && dragHeight > 0) {
            if (mIsDraggingPage) {
                mDragObject = d;
                int oldIndex = mDragPageIndex;
                int newIndex = getNearestPageIndexForSwap(d.x);

                swapPagesIfNecessary(d, oldIndex, newIndex);
            }

            // Finds the point that decides whether the drag view is over the trash. In
            // MANAGE_PAGES, y follows the touch point, with an extra shift when the finger is in
            // the lower half of the drag view.
            if (mDockBar.shouldAllowDelete(d.dragInfo)) {
                d.dragView.getDragLocation(mTempXY);

                int x;
                int y;
                int halfWidth = dragWidth/2;
                int halfHeight = dragHeight/2;
                switch (mState) {
                    case MANAGE_PAGES:
                        // center the x
                        x = (int)(mTempXY[0] + halfWidth - d.dragView.getOffsetX());
                        // use the touch position as the base for y, for the sake of performance.
                        y = mTempXY[1];
                        // account for where the user is touching wrt to the icon
                        y = (d.yOffset > halfHeight) ? y + (d.yOffset + halfHeight/2) : y + halfHeight;
                        break;
                    default:
                        // center both x and y
                        x = mTempXY[0] + halfWidth;
                        y = mTempXY[1] + halfHeight;
                        break;
                }

                // Converts from drag layer coordinates to screen coordinates, which is what the
                // dock bar methods take.
                mLaunchables.getDragLayer().getLocationOnScreen(mTempXY);
                x += mTempXY[0];
                y += mTempXY[1];
                mDockBar.targetDeleteButtonToScreenLocation(x, y);
                boolean inGravityArea = mDockBar.isScreenLocationInGravityArea(x, y);
                boolean attached = d.dragView.isAttached();

                // Attach and detach happen only on a change of state, so the haptic feedback and
                // the click sound play once on entering the gravity area, not on every move event.
                if (inGravityArea && !attached) {
                    mDockBar.getDeleteButtonIconCenterOnScreen(mTempXY);
                    int iconCenterX = mTempXY[0];
                    int iconCenterY = mTempXY[1] - halfHeight;
                    // mTempXY is overwritten here, which is why the icon center was copied into
                    // locals first.
                    mLaunchables.getDragLayer().getLocationOnScreen(mTempXY);

                    // The pivot is saved before it is changed, so the branch below can put it back
                    // when the view detaches.
                    if (mIsDraggingPage) {
                        // Save the current pivot so it can be restored on detach.
                        mDragPivotXY[0] = ViewHelper.getPivotX(d.dragView);
                        mDragPivotXY[1] = ViewHelper.getPivotY(d.dragView);

                        float pivotX = getDragViewPageOffsetX(getCurrentItem()) - halfWidth;
                        float pivotY = getWidth() - getDragOutlineDropY(mDragPageIndex);
                        pivotY += mTempXY[1];

                        ViewHelper.setPivotX(d.dragView, pivotX);
                        ViewHelper.setPivotY(d.dragView, pivotY);
                    }
                    d.dragView.attach(iconCenterX - mTempXY[0], iconCenterY);
                    mInDeleteArea = true;

                    d.dragView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    mLaunchables.getSoundPlayer().play(LaunchablesSoundPlayer.Effect.CLICK, 1.0f);
                } else if (!inGravityArea && attached) {
                    d.dragView.detach();
                    mInDeleteArea = false;

                    if (mIsDraggingPage) {
                        // reset the pivot point
                        ViewHelper.setPivotX(d.dragView, mDragPivotXY[0]);
                        ViewHelper.setPivotY(d.dragView, mDragPivotXY[1]);
                    }
                }
            }
        }

        if (!mIsDraggingPage) {
            CellLayout layout;
            layout = getCurrentDropLayout();

            if (layout != mDragTargetLayout) {
                setCurrentDropLayout(layout);
                setCurrentDragOverlappingLayout(layout);
            }

            if (mDragTargetLayout != null) {
                // Maps the visual center into the target layout's coordinates before any cell
                // lookup.
                mDragViewVisualCenter = getDragViewVisualCenter(d.x, d.y, d.xOffset, d.yOffset, d.dragView, mDragViewVisualCenter);
                mapPointFromSelfToChild(mDragTargetLayout, mDragViewVisualCenter, null);

                if (!mIsDraggingPage) {

                    mTargetCell = findNearestArea(
                            (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], mDragTargetLayout, mTargetCell);

                    if (mLaunchables.isFoldersEnabled()) {
                        // Unlike mTargetCell, mDragCell may be an occupied cell, because an
                        // occupied cell is where a folder could be created or added to.
                        mDragCell = findNearestAreaIgnoreOccupied(
                                        (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], mDragTargetLayout, mDragCell);
                        setCurrentDropOverCell(mDragCell[0], mDragCell[1]);

                        float targetCellDistance = mDragTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0], mDragViewVisualCenter[1], mDragCell);

                        final View dragOverView = mDragTargetLayout.getChildAt(mDragCell[0], mDragCell[1]);
                        // This gives us feedback on what will happen when we drop, as well as confirmation that the thing we are
                        // dragging is in fact draggable to this mDragTargetLayout
                        manageFolderFeedback((com.facebook.dash.launchables.model.ItemInfo) d.dragInfo, d.dragView, mDragTargetLayout, mDragCell, targetCellDistance, dragOverView);
                    }

                    // The cell the item was dragged from is ignored, so the item's own slot does
                    // not count as occupied.
                    final View ignoreView = mDragInfo == null ? null : mDragInfo.cell;
                    final boolean nearestDropOccupied = mDragTargetLayout.isNearestDropLocationOccupied((int) mDragViewVisualCenter[0],
                            (int) mDragViewVisualCenter[1], ignoreView, mTargetCell);

                    if (!nearestDropOccupied) {
                        mDragTargetLayout.visualizeDropLocation(ignoreView, mDragOutline,
                                (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], mTargetCell[0], mTargetCell[1], false, d.dragView.getDragVisualizeOffset(), d.dragView.getDragRegion());
                    }
                    scheduleReorder();
                }
            }
        }
    }



    @Override
    public void onDragExit(DragObject d) {
        // In MANAGE_PAGES, nothing is reset until the drag is complete. The last argument is false
        // when the page was let go over the delete area.
        mDragEnforcer.onDragExit();

        switch (mState) {
            case MANAGE_PAGES:
                if (d.dragComplete) {
                    startDragViewTranslation(d, mDragPageIndex, mInDeleteArea ? false : true);
                    mIsDraggingPage = false;
                    mSwapRegionLocation = SwapRegionLocation.MIDDLE;
                    mSwapDirection = SwapDirection.NONE;
                    onResetScrollArea();
                }
                break;
            default:
                // Cancels a pending reorder so it does not fire after the drag has left.
                // cancel(false) does not interrupt a reorder that is already running.
                if (mReorderAlarm != null) {
                    mReorderAlarm.cancel(false);
                }
                // Saved before setCurrentDropLayout(null) below, because acceptDrop reads
                // mDropToLayout after the exit.
                mDropToLayout = mDragTargetLayout;

                if (mDragTargetLayout != null && !d.dragComplete) {
                    // Only restore the snapshot when the drag did not complete.
                    restoreSnapshot( mDragTargetLayout);
                }
                
                // The mode reached during the drag is turned into a flag that is read when the
                // drop is handled.
                if (mDragMode == DragMode.CREATE_FOLDER) {
                    mCreateFolderOnDrop = true;
                } else if (mDragMode == DragMode.ADD_TO_FOLDER) {
                    mAddToExistingFolderOnDrop = true;
                }
                onResetScrollArea();
                setCurrentDropLayout(null);
                setCurrentDragOverlappingLayout(null);
                break;
        }
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {}

    @Override
    public DropTarget getDropTargetDelegate(DragObject dragObject) {
        return null;
    }

    /**
     * This gets called when something is dropped on the pager.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        boolean handled = true;
        switch (mState) {
            // Page drops are always accepted. Drags that start from this pager are also accepted
            // without the room check.
            case MANAGE_PAGES:
                break;
            default:
                CellLayout dropTargetLayout = mDropToLayout;

                if (d.dragSource != this) {
                    if (dropTargetLayout == null) {
                        // null means there's no layout to drop into.
                        return false;
                    }

                    mDragViewVisualCenter = getDragViewVisualCenter(d.x, d.y, d.xOffset, d.yOffset, d.dragView, mDragViewVisualCenter);
                    mapPointFromSelfToChild(dropTargetLayout, mDragViewVisualCenter, null);

                    mTargetCell = findNearestArea((int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], dropTargetLayout, mTargetCell);
                    float distance = dropTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0], mDragViewVisualCenter[1], mTargetCell);

                    // Folder creation is checked before adding to an existing folder. Either one
                    // accepts the drop without needing a free cell.
                    if (shouldCreateFolder((com.facebook.dash.launchables.model.ItemInfo) d.dragInfo, dropTargetLayout, mTargetCell, distance, true)) {
                        return true;
                    } else { // If we can't create a folder, check to see if we can add it to an existing one
                        if (shouldAddToExistingFolder(d.dragInfo, dropTargetLayout, mTargetCell, distance)) {
                            return true;
                        }

                        // Don't accept the drop if there's no room for the item
                        final int[] result = mTempXY;
                        // createArea writes into mTargetCell. A negative coordinate means there is
                        // no room, so the drop is refused and a message is shown.
                        mTargetCell = dropTargetLayout.createArea(
                                (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1],
                                null, mTargetCell, result, CellLayout.DragDropEvent.ACCEPT_DROP);
                        boolean success = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
                        if (!success) {
                            mLaunchables.showOutOfSpaceMessage();
                            return false;
                        }
                    }
                }
        }
        return handled;
    }

    /**
     * Moves the dragged page to just left of newIndex, shifting the pages in between to the right.
     * Returns the new location.
     */
    private int shiftPagesRight(int oldIndex, int newIndex) {
        // Expects oldIndex > newIndex. For example, with oldIndex 5 and newIndex 2, pages 1 to 4
        // move to 2 to 5 and the dragged page lands at 1. With newIndex 0, it lands at 0.
        Page pageBeingDragged = mPages.get(oldIndex);
        for (int i = oldIndex-1;
                        i >= newIndex-1 && i >= 0;
                        i--) {
            Page page = mPages.get(i);
            mPages.set(i+1, page);
        }

        int pageToSwapWith;
        if (newIndex > 0) {
            pageToSwapWith = newIndex - 1;
        } else {
            pageToSwapWith = 0;
        }
        mPages.set(pageToSwapWith, pageBeingDragged);
        setDragOutlinePage(pageToSwapWith, true);
        // The pages have been shifted to the right!
        return pageToSwapWith;
    }

    /**
     * Moves the dragged page to just right of newIndex, shifting the pages in between to the left.
     * Returns the new location.
     */
    private int shiftPagesLeft(int oldIndex, int newIndex) {
        // Expects oldIndex < newIndex. For example, with oldIndex 1, newIndex 4 and six pages,
        // pages 2 to 5 move to 1 to 4 and the dragged page lands at 5. If newIndex is the last
        // page, it lands at newIndex.
        Page pageBeingDragged = mPages.get(oldIndex);
        for (int i = oldIndex+1;
                        i <= newIndex+1 && i < mPages.size();
                        i++) {
            Page page = mPages.get(i);
            mPages.set(i-1, page);
        }

        int pageToSwapWith;
        if (newIndex < mPages.size()-1) {
            pageToSwapWith = newIndex+1;
        } else {
            pageToSwapWith = newIndex;
        }
        mPages.set(pageToSwapWith, pageBeingDragged);
        setDragOutlinePage(pageToSwapWith, true);
        // The pages have been shifted to the left!
        return pageToSwapWith;
    }

    private void swapPagesIfNecessary(DragObject d, int currentPageIndex, int newIndex) {
        // -1 means no nearest page was found. Nothing happens while the nearest page is the
        // dragged page itself.
        if (newIndex > -1 && newIndex != currentPageIndex) {
            int modeOffset = getWidth();
            Resources res = getResources();
            int scrollZone = res.getDimensionPixelSize(R.dimen.scroll_zone);
            // Splits the width into zones. For example, with a width of 900 and a scroll zone of
            // 50, dragWidth is 300. The left scroll zone is [0,50], the left drag zone (50,350],
            // the right drag zone (550,850] and the right scroll zone (850,900]. Between 350 and
            // 550 no zone applies.
            int dragWidth = (int) (modeOffset * 0.33333334f);

            int position = d.x;
            int pageIndex = getCurrentItem();

            int leftDragStartBoundary = scrollZone;
            int leftDragEndBoundary = scrollZone + dragWidth;
            int rightDragStartBoundary = modeOffset - (scrollZone + dragWidth);
            int rightDragEndBoundary = rightDragStartBoundary + dragWidth;

            boolean isInLeftDragZone = false;
            boolean isInRightDragZone = false;
            boolean isInRightScrollZone = false;
            boolean isInLeftScrollZone = false;

            if (leftDragStartBoundary < position && position <= leftDragEndBoundary) {
                isInLeftDragZone = true;
            }
            if (rightDragStartBoundary < position && position <= rightDragEndBoundary) {
                isInRightDragZone = true;
            }
            if (position >= 0 && position <= scrollZone) {
                isInLeftScrollZone = true;
            }

            if (rightDragEndBoundary < position && position <= modeOffset) {
                isInRightScrollZone = true;
            }

            boolean madeSwap = false;
            int swappedPageIndex = currentPageIndex;

            // When the dragged page is more than one page away from the current page and the touch
            // is in a scroll zone, it is first pulled in next to the current page.
            if (swappedPageIndex < pageIndex - 1 && isInLeftScrollZone) {
                swappedPageIndex = shiftPagesLeft(swappedPageIndex, pageIndex);
                mSwapDirection = SwapDirection.LEFT;
                mSwapRegionLocation = SwapRegionLocation.LEFT;
            } else if (swappedPageIndex > pageIndex + 1 && isInRightScrollZone) {
                swappedPageIndex = shiftPagesRight(swappedPageIndex, pageIndex);
                mSwapRegionLocation = SwapRegionLocation.RIGHT;
                mSwapDirection = SwapDirection.RIGHT;
            }

            // mDragPageIndex is updated and the adapter notified whenever the touch is in a scroll
            // zone, even if no shift was made.
            if (isInLeftScrollZone || isInRightScrollZone) {
                // Since we've changed the views in the pager, they will need to be relaid out.
                mDragPageIndex = swappedPageIndex;
                mPagerAdapter.notifyDataSetChanged();
            }

            // Only swaps with a neighbouring page are animated.
            if (Math.abs(swappedPageIndex-newIndex) <= 1) {
                // If we just swapped so the dragged page is at the right, set that we've swapped right.
                if (swappedPageIndex == pageIndex + 1) {
                    mSwapRegionLocation = SwapRegionLocation.RIGHT;
                    mSwapDirection = SwapDirection.RIGHT;
                } else if (swappedPageIndex == pageIndex - 1) {
                    mSwapRegionLocation = SwapRegionLocation.LEFT;
                    mSwapDirection = SwapDirection.LEFT;
                }
                // Find the zone our mDragObject is in, and only swap when we exit
                switch (mSwapRegionLocation) {
                    case RIGHT:
                        if (!isInRightDragZone && mSwapDirection == SwapDirection.RIGHT) {
                            // We are not in the right drag zone, but we were already swapped
                            // with the current page, so okay to swap.
                            madeSwap = true;
                            mSwapDirection = SwapDirection.NONE;
                            mSwapRegionLocation = SwapRegionLocation.MIDDLE;
                        }
                        break;
                    case LEFT:
                        if (!isInLeftDragZone && mSwapDirection == SwapDirection.LEFT) {
                            // In this case, we've exited out of the left drag zone, so
                            // okay to allow next page change.
                            madeSwap = true;
                            mSwapDirection = SwapDirection.NONE;
                            mSwapRegionLocation = SwapRegionLocation.MIDDLE;
                        }
                        break;
                    default: // MIDDLE
                        // From the middle, entering a drag zone swaps only toward the nearest page
                        // on that side, and only if the last swap was not already in that
                        // direction.
                        if (isInRightDragZone) {
                            mSwapRegionLocation = SwapRegionLocation.RIGHT;
                            if (newIndex > swappedPageIndex && mSwapDirection != SwapDirection.RIGHT) {
                                madeSwap = true;
                                mSwapDirection = SwapDirection.RIGHT;
                            }
                        } else if (isInLeftDragZone) {
                            mSwapRegionLocation = SwapRegionLocation.LEFT;
                            if (newIndex < swappedPageIndex && mSwapDirection != SwapDirection.LEFT) {
                                madeSwap = true;
                                mSwapDirection = SwapDirection.LEFT;
                            }
                        }
                        break;
                }

                if (madeSwap) {
                    swapPagesWithAnimation(swappedPageIndex, newIndex);
                }
            }
        }
    }

    /**
     * Replaces the folder's view with a shortcut placed in the folder's own container, screen and
     * cell.
     */
    private void replaceFolderWithShortcut(FolderInfo f, ShortcutInfo si, IconView view) {
        CellLayout cellLayout = getCellLayoutByIndex(f.screen);
        // The old view is unregistered as a drop target so that, once removed, it receives no
        // further drops.
        cellLayout.removeView(view);
        if (view instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) view);
        }
        // The shortcut's position is written to the model before the folder record is removed.
        if (si != null) {
            si.container = f.container;
            si.screen = f.screen;
            si.cellX = f.cellX;
            si.cellY = f.cellY;
            mLaunchablesModel.updateShortcut(si);
        }
        mLaunchablesModel.removeFolder(f);
        removeFolder(f);

        final IconView newView = addShortcutIconView(f.container, f.screen, cellLayout, si, f.cellX, f.cellY);
        newView.setDisplayType(IconView.DisplayType.FOLDER, false);
        newView.setDisplayType(IconView.DisplayType.APP_OR_SHORTCUT, true);
    }

}

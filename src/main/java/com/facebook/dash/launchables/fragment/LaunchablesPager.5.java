package com.facebook.dash.launchables.fragment;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.facebook.R;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.util.FadeViewDelegate;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DragView;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.google.common.collect.Lists;
import com.nineoldandroids.view.ViewHelper;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class LaunchablesPager extends ViewPager implements DragSource, DragScroller, DragController.DragListener,
        DropTarget {


    public class Page {

        private final View view;

        public final PageType type;

        private boolean mIsBeingDragged;

        public Page(View view, PageType type) {
            this(view, type, 1f);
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

    private class FolderCreationTask implements Runnable {
        private boolean mCanceled;
        private CellLayout mLayout;
        private View mDragView;
        private int mCellX;
        private int mCellY;

        public FolderCreationTask(CellLayout layout, DragView dragView, int cellX, int cellY) {
            mLayout = layout;
            mDragView = dragView;
            mCellX = cellX;
            mCellY = cellY;
        }

        @Override
        public void run() {
            // Shows the accept highlight, dims the drag view to 0.8 and switches to CREATE_FOLDER.
            // cancel undoes the highlight and the alpha.
            mLayout.showFolderAccept(mCellX, mCellY);
            ViewHelper.setAlpha(mDragView, 0.8f);
            setDragMode(DragMode.CREATE_FOLDER);
        }

        public void cancel() {
            mCanceled = true;
            ViewHelper.setAlpha(mDragView, 1.0f);
            mLayout.hideFolderAccept(mCellX, mCellY);
        }

        public boolean isCanceled() {
            return mCanceled;
        }
    }

    private List<com.facebook.dash.launchables.model.ItemInfo> mShortcutInfoList = Lists.newArrayList();

    private ScheduledFuture<?> mFolderCreationAlarm;
    private FolderCreationTask mFolderCreationTask;

    private final int mMaxCountX;
    private final int mMaxCountY;
    private float mMaxDistanceForFolderCreation;

    private List<Page> mPages;

    private LaunchablesDock mDock;

    private CellLayout.CellInfo mDragInfo;

    private int[] mEmptyCell = new int[2];
    private int[] mLastEmptyCell = new int[2];
    private final Rect mTempRect = new Rect();

    private boolean mInDockArea = false;

    private boolean mAnimatingViewsIntoPlace = false;

    private IconView mDragOverFolderIcon = null;

    private boolean mCreateFolderOnDrop = false;
    private boolean mAddToExistingFolderOnDrop = false;

    private DragMode mDragMode = DragMode.NONE;

    private FolderView mFolderView;

    private LaunchablesFragment mLaunchables;

    private final ScheduledExecutorService mUiExecutorService;

    private PagerAdapter mPagerAdapter;
    private final LaunchablesModel mLaunchablesModel;

    private IconViewRenderer mIconViewRenderer;

    private enum DragMode {
        NONE, CREATE_FOLDER, ADD_TO_FOLDER, REORDER
    };


    private boolean shouldCreateFolder(com.facebook.dash.launchables.model.ItemInfo dragItem, CellLayout layout,
            int[] targetCell, float distance, boolean considerTimeout) {
        if (distance > mMaxDistanceForFolderCreation) {
            return false;
        }
        if (mFolderView.isOpen()) {
            return false;
        }
        // Never offers a folder while the target lies in the range from the last empty cell to the
        // current one. A -1 in either coordinate means no last empty cell is recorded, so the
        // check is skipped.
        if ((mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1)
                && isCellInRange(targetCell, mLastEmptyCell, mEmptyCell)) {
            return false;
        }
        View dropOverView = layout.getChildAt(targetCell[0], targetCell[1]);
        boolean dropOverSelf = false;
        if (mDragInfo != null) {
            dropOverSelf = dropOverView == mDragInfo.cell;
        }
        if (dropOverView == null || dropOverSelf) {
            return false;
        }
        // When the timeout counts, a folder is made only once mCreateFolderOnDrop is set.
        // manageFolderFeedback passes false, so it can preview a folder before that.
        if (!considerTimeout || mCreateFolderOnDrop) {
            boolean dropOverIsShortcut = dropOverView.getTag() instanceof ShortcutInfo;
            // Item types 0 and 1 can become folder entries
            boolean dragIsShortcut = dragItem.itemType == 0
                    || dragItem.itemType == 1;
            return dropOverIsShortcut && dragIsShortcut;
        }
        return false;
    }


    private boolean shouldAddToExistingFolder(Object dragItem, CellLayout layout, int[] targetCell, float distance) {
        if (distance > mMaxDistanceForFolderCreation) {
            return false;
        }
        if ((mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1)
                && isCellInRange(targetCell, mLastEmptyCell, mEmptyCell)) {
            return false;
        }
        View dropOverView = layout.getChildAt(targetCell[0], targetCell[1]);
        if (dropOverView instanceof IconView) {
            IconView iconView = (IconView) dropOverView;
            if (iconView.getImageBitmapCount() > 1) { // Only allow drop onto
                                                      // multi icon bitmap
                                                      // folders
                return iconView.acceptDrop(dragItem);
            }
        }
        return false;
    }

    private boolean createFolderIfNeeded(long currentContainer, CellLayout layout, int[] targetCell, float distance,
            DropTarget.DragObject d, final Runnable onCompleteRunnable) {
        if (!shouldCreateFolder((com.facebook.dash.launchables.model.ItemInfo) d.dragInfo, layout, targetCell,
                distance, true)) {
            return false;
        }

        View dropOverView = layout.getChildAt(targetCell[0], targetCell[1]);
        // Cleared here so one armed drop creates at most one folder.
        mCreateFolderOnDrop = false;

        final int page = layout == null ? mDragInfo.page : getIndexOfCellLayout(layout);
        final View destView;

        ShortcutInfo droppedInfo;
        ShortcutInfo destInfo;
        if (d.dragInfo instanceof ApplicationInfo) {
            // Make a shortcut copy of the application
            droppedInfo = mLaunchablesModel.newShortcutFromApplicationInfo((ApplicationInfo) d.dragInfo);
            mLaunchablesModel.addShortcut(droppedInfo, false);
        }
        else if (d.dragInfo instanceof ShortcutInfo) {
            droppedInfo = (ShortcutInfo) d.dragInfo;
        }
        else {
            return false;
        }

        destInfo = (ShortcutInfo) dropOverView.getTag();
        destView = dropOverView;

        final View sourceView = mDragInfo.cell;

        // Create the folder
        Rect r = new Rect();
        mLaunchables.getDragLayer().getDescendantRectRelativeToSelf(dropOverView, r);
        // Capacity is the full grid, for example 4 x 4 cells gives 16 entries.
        FolderInfo folderInfo = new FolderInfo(mMaxCountX * mMaxCountY);
        folderInfo.add(destInfo);
        folderInfo.add(droppedInfo);
        folderInfo.title = getContext().getText(R.string.folder_name);
        folderInfo.container = currentContainer;
        folderInfo.screen = page;
        folderInfo.cellX = targetCell[0];
        folderInfo.cellY = targetCell[1];
        // Tracked in the same list as shortcuts, so removeShortcuts can find the folder by id.
        mShortcutInfoList.add(folderInfo);
        mLaunchablesModel.addFolder(folderInfo, false);

        // Update the destInfo
        destInfo.container = folderInfo.id;
        // Entries inside a folder take screen -202, the index getIndexOfCellLayout returns for the
        // folder content view. They take -1, -1 because they hold no grid cell.
        destInfo.screen = -202;
        destInfo.cellX = -1;
        destInfo.cellY = -1;
        mLaunchablesModel.updateShortcut(destInfo);

        // Update the droppedInfo
        droppedInfo.container = folderInfo.id;
        droppedInfo.screen = -202;
        droppedInfo.cellX = -1;
        droppedInfo.cellY = -1;
        mLaunchablesModel.updateShortcut(droppedInfo);

        // Add the folder icon, hidden until the drop animation ends
        final View folderIconView = addFolderIconView(currentContainer, page, layout, folderInfo, targetCell[0],
                targetCell[1]);
        // Kept invisible while the drag view animates into its position.
        folderIconView.setVisibility(View.INVISIBLE);

        IconView destInfoView = (IconView) destView;
        destInfoView.setDisplayType(IconView.DisplayType.FOLDER, true);
        destInfoView.setText(folderInfo.title);

        int itemType = getItemTypeForCell(sourceView);
        // A source view of item type 0 stays in place; every other type is removed from its parent
        // here.
        if (itemType != 0) {
            // Item type 0 keeps its source cell
            removeCellFromParent(sourceView);
        }

        if (d.dragView != null) {
            final Runnable onCompleteRunnableForFolderCreationAnimation = new Runnable() {
                @Override
                public void run() {
                    mAnimatingViewsIntoPlace = false;
                    // The target icon is removed only once the animation ends, so it stays under
                    // the moving drag view until then.
                    removeCellFromParent(destView);
                    if (layout != null) {
                        layout.requestLayout();
                    }
                }
            };
            mAnimatingViewsIntoPlace = true;
            final DragView dragView = d.dragView;

            // Animate only once the drag view has been drawn
            if (dragView.hasDrawn()) {
                // Asks for a layout of the new icon's parent before the posted animation runs, so
                // the animation can target where the icon is laid out.
                folderIconView.getParent().requestLayout();

                post(new Runnable() {
                    @Override
                    public void run() {
                        mLaunchables.getDragLayer().animateViewIntoPosition(dragView, sourceView, folderIconView, 0,
                                -1, onCompleteRunnableForFolderCreationAnimation, LaunchablesPager.this);
                    }
                });
                return true;
            }
        }

        return true;
    }

    /**
     * An open folder takes precedence over the dock, and the dock over the pages.
     */
    private long getCurrentContainer() {
        return mFolderView.isOpen() ? mFolderView.getFolderInfo().id :
            mInDockArea ? -101L :
                -100L;
    }

    private void manageFolderFeedback(com.facebook.dash.launchables.model.ItemInfo dragItem, DragView dragView,
            CellLayout layout, int[] targetCell, float distance, View overView) {

        boolean willCreateUserFolder = shouldCreateFolder(dragItem, layout, targetCell, distance, false);

        // A new alarm is scheduled only when none is pending, so staying over one cell doesn't
        // restart the 150 ms delay on every move.
        if ((mDragMode == DragMode.NONE || mDragMode == DragMode.CREATE_FOLDER) && willCreateUserFolder
                && (mFolderCreationAlarm == null || mFolderCreationAlarm.isDone()
                        || mFolderCreationAlarm.isCancelled())) {
            // Show the folder feedback after hovering over the icon for 150 ms
            if (mFolderCreationTask != null
                    && (targetCell[0] != mFolderCreationTask.mCellX || targetCell[1] != mFolderCreationTask.mCellY)) {
                cleanupFolderCreation();
            }
            mFolderCreationTask = new FolderCreationTask(layout, dragView, targetCell[0], targetCell[1]);
            mFolderCreationAlarm = mUiExecutorService.schedule(mFolderCreationTask, 150, TimeUnit.MILLISECONDS);
        }
        else {

            boolean willAddToFolder = shouldAddToExistingFolder(dragItem, layout, targetCell, distance);

            // Add-to-folder feedback starts only from NONE, so it never replaces a folder-creation
            // preview.
            if (willAddToFolder && mDragMode == DragMode.NONE) {
                // Indicate that the add to folder operation is valid
                mDragOverFolderIcon = (IconView) overView;
                mDragOverFolderIcon.onDragEnter(dragItem);
                ViewHelper.setAlpha(dragView, 0.8f);
                setDragMode(DragMode.ADD_TO_FOLDER);
            }
            else {
                // Once the hover no longer qualifies, the drag view returns to full alpha and the
                // mode to NONE.
                if (mDragMode == DragMode.ADD_TO_FOLDER && !willAddToFolder) {
                    ViewHelper.setAlpha(dragView, 1.0f);
                    setDragMode(DragMode.NONE);
                }

                if (mDragMode == DragMode.CREATE_FOLDER && !willCreateUserFolder) {
                    ViewHelper.setAlpha(dragView, 1.0f);
                    setDragMode(DragMode.NONE);
                }
            }
        }
    }

    private boolean addToExistingFolderIfNeeded(CellLayout layout, int[] targetCell, float distance,
            final DropTarget.DragObject d) {

        if (distance > mMaxDistanceForFolderCreation) {
            return false;
        }

        View dropOverView = layout.getChildAt(targetCell[0], targetCell[1]);

        if (!mAddToExistingFolderOnDrop) {
            return false;
        }

        // Cleared before the remaining checks, so a drop that fails them doesn't leave the flag
        // set for the next drop.
        mAddToExistingFolderOnDrop = false;

        if (!(dropOverView instanceof IconView)) {
            return false;
        }

        final IconView iconView = (IconView) dropOverView;
        if (!iconView.acceptDrop(d.dragInfo)) {
            return false;
        }

        final View sourceView = mDragInfo.cell;
        ShortcutInfo droppedInfo;
        if (d.dragInfo instanceof ApplicationInfo) {
            // Make a shortcut copy of the application
            droppedInfo = mLaunchablesModel.newShortcutFromApplicationInfo((ApplicationInfo) d.dragInfo);
            mLaunchablesModel.addShortcut(droppedInfo, false);
        }
        else if (d.dragInfo instanceof ShortcutInfo) {
            droppedInfo = (ShortcutInfo) d.dragInfo;
        }
        else {
            return false;
        }

        if (!(iconView.getTag() instanceof FolderInfo)) {
            return false;
        }

        FolderInfo destInfo = (FolderInfo) iconView.getTag();

        destInfo.add(droppedInfo);
        mLaunchablesModel.updateFolder(destInfo);

        // Update the droppedInfo
        droppedInfo.container = destInfo.id;
        droppedInfo.screen = -202;
        droppedInfo.cellX = -1;
        droppedInfo.cellY = -1;
        mLaunchablesModel.updateShortcut(droppedInfo);

        mIconViewRenderer.renderFolderIconView(iconView, destInfo);

        int itemType = getItemTypeForCell(sourceView);

        if (itemType != 0) {
            // Item type 0 keeps its source cell
            removeCellFromParent(sourceView);
        }

        final Runnable onCompleteRunnableForFolderCreationAnimation = new Runnable() {
            @Override
            public void run() {
                mAnimatingViewsIntoPlace = false;

                if (layout != null) {
                    layout.requestLayout();
                }
            }
        };
        mAnimatingViewsIntoPlace = true;

        boolean containsDragView = d.dragView != null;
        if (containsDragView && d.dragView.hasDrawn()) {
            mLaunchables.getDragLayer().animateViewIntoPosition(d.dragView, sourceView, dropOverView, 0, -1,
                    onCompleteRunnableForFolderCreationAnimation, LaunchablesPager.this);
            return true;
        }
        else {
            // With no drawn drag view there is nothing to animate, so the drag controller is told
            // to drop its view at once.
            d.dragViewCleanupPostAnimationType = DragController.EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION;
        }

        return true;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        // Raises the top edge to where the current cell layout starts, converted to parent
        // coordinates. For example, a parent at window y 100 and a layout at y 160 give a top of
        // at least 60.
        if (getCurrentItem() >= 0) {
            int[] location1 = new int[2];
            int[] location2 = new int[2];

            ((View) getParent()).getLocationInWindow(location1);
            getCurrentCellLayout().getLocationInWindow(location2);
            outRect.top = Math.max(outRect.top, location2[1] - location1[1]);
        }
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLaunchables.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        // Only ACTION_DOWN is filtered; a gesture that starts inside the hit rect keeps getting
        // moves even outside it.
        if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
            getHitRect(mTempRect);
            if (!mTempRect.contains((int) pEvent.getX(), (int) pEvent.getY())) {
                return false;
            }
        }
        return super.onTouchEvent(pEvent);
    }

    public Page getCurrentPage() {
        int pageIndex = getCurrentItem();
        // A negative current item gives null rather than an index error.
        return pageIndex < 0 ? null : mPages.get(pageIndex);
    }

    public Page getPageForView(View view) {
        ViewParent parent = view.getParent();

        for (Page page : mPages) {
            if (parent == page.view) {
                return page;
            }
        }

        return null;
    }

    public CellLayout getCurrentCellLayout() {
        return getCellLayoutOnPage(getCurrentPage());
    }

    public CellLayout getCurrentCellLayoutIgnoreDockAndFolders() {
        return getCellLayoutOnPageIgnoreDockAndFolders(getCurrentPage());
    }

    public Page getPageByIndex(int index) {
        // The dock and folder indexes have no page, so they give null, as does any index out of
        // range.
        return index == -201
            || index == -202
            || index < 0
            || index >= mPages.size() ? null : mPages.get(index);
    }

    private View getPageViewByIndex(int index) {
        return index < 0 || index >= mPages.size() ? null : mPages.get(index).view;
    }

    public int getIndexOfPage(Page page) {
        int i = 0;
        for (Page currPage : mPages) {
            if (currPage == page) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public CellLayout getCellLayoutByIndex(int index) {
        // -201 maps to the dock's layout. -202 gives null, since the folder content view is
        // reached only through the open folder.
        return index == -201 ? mDock.getCellLayout() :
                index == -202 ? null : getCellLayoutByIndexIgnoreDockAndFolders(index);
    }

    /**
     * Same as getCellLayoutByIndex except that it doesn't look at the folder
     * view or the dock.
     */
    public CellLayout getCellLayoutByIndexIgnoreDockAndFolders(int index) {
        return getCellLayoutOnPageIgnoreDockAndFolders(getPageByIndex(index));
    }

    public int getIndexOfCellLayout(CellLayout target) {
        if (target == mDock.getCellLayout()) {
            return -201;
        }
        // Both the dock and the folder are checked before the pages, so their layouts always get
        // the -201 and -202 indexes.
        if (target == mFolderView.getContentView()) {
            return -202;
        }

        int i = 0;
        for (Page page : mPages) {
            CellLayout cell = getCellLayoutOnPageIgnoreDockAndFolders(page);
            // Pages without a cell layout still advance the counter, so the result is a position
            // in mPages. Returns -1 when no page holds the target.
            if (cell != target) {
                i++;
            }
            else {
                return i;
            }
        }
        return -1;
    }

    private CellLayout getCellLayoutOnPage(Page page) {
        // Takes the open folder first, then the dock, and only then the given page's layout.
        return mFolderView.isOpen() ? mFolderView.getContentView() :
            mInDockArea ? mDock.getCellLayout() :
                getCellLayoutOnPageIgnoreDockAndFolders(page);
    }

    private CellLayout getCellLayoutOnPageIgnoreDockAndFolders(Page page) {
        CellLayout layout = null;
        if (page != null) {
            // Only SHORTCUTS pages hold a cell layout; every other page type, and a null page,
            // gives null.
            switch (page.type) {
                case SHORTCUTS:
                    layout = (CellLayout) page.view.findViewById(R.id.cell_layout);
                    break;
            }
        }
        return layout;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public PagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    @Nullable
    public View getSelectedCell() {
        View rv = null;

        // An empty pager gives null without asking for a cell layout.
        if (mPages.size() > 0) {
            CellLayout.CellInfo cellInfo = getCurrentCellLayout().getTag();
            if (cellInfo != null && cellInfo.cell != null) {
                rv = cellInfo.cell;
            }
        }

        return rv;
    }

    private void updateItemInfoSet(Set<com.facebook.dash.launchables.model.ItemInfo> items) {
        mLaunchablesModel.batchUpdateItems(items);
        // The caller's set is emptied after the batch call, so the same set can gather the next
        // batch.
        items.clear();
    }

    private void deleteItemInfoSet(Set<com.facebook.dash.launchables.model.ItemInfo> items) {
        mLaunchablesModel.batchRemoveItems(items);
        items.clear();
    }

    private void addShortcut(com.facebook.dash.launchables.model.ItemInfo item) {
        mShortcutInfoList.add(item);

        View view = addShortcutToPager((ShortcutInfo) item);
        FadeViewDelegate fader = new FadeViewDelegate(getContext(), view);
        // A new shortcut starts fully transparent and fades in.
        fader.setAlpha(0.0f);
        fader.fadeIn();

        // The adapter is notified after the view is added, so the pager picks up the change.
        mPagerAdapter.notifyDataSetChanged();
    }

    private void removeShortcut(com.facebook.dash.launchables.model.ItemInfo item) {
        List<com.facebook.dash.launchables.model.ItemInfo> items = Lists.newArrayList(item);
        removeShortcuts(items);
    }

    private void updateShortcut(com.facebook.dash.launchables.model.ItemInfo item) {
        updateShortcutOnPager((ShortcutInfo) item);
        mPagerAdapter.notifyDataSetChanged();
    }

    private void removeShortcuts(List<? extends com.facebook.dash.launchables.model.ItemInfo> items) {
        // An empty list returns at once, without sorting or notifying the adapter.
        if (!items.isEmpty()) {
            // sort into id order
            Comparator<com.facebook.dash.launchables.model.ItemInfo> comparator =
                    new Comparator<com.facebook.dash.launchables.model.ItemInfo>() {
                @Override
                public int compare(com.facebook.dash.launchables.model.ItemInfo lhs,
                        com.facebook.dash.launchables.model.ItemInfo rhs) {
                    return (int) (lhs.id - rhs.id);
                }
            };
            // binarySearch needs the list sorted by the same comparator it searches with, so the
            // list is sorted here first. Removing an entry leaves the rest in order, so later
            // searches in the loop stay valid. An item that isn't found gives a negative position
            // and is skipped. If two entries share an id, only one of them is removed per item.
            Collections.sort(mShortcutInfoList, comparator);

            for (com.facebook.dash.launchables.model.ItemInfo item : items) {
                int pos = Collections.binarySearch(mShortcutInfoList, item, comparator);
                if (pos > -1) {
                    com.facebook.dash.launchables.model.ItemInfo removedItem = mShortcutInfoList.remove(pos);
                    removeShortcutFromPager((ShortcutInfo) removedItem);
                }
            }

            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private void addFolder(FolderInfo folderInfo) {
        mShortcutInfoList.add(folderInfo);
        addFolderToPager(folderInfo);
        mPagerAdapter.notifyDataSetChanged();
    }
}

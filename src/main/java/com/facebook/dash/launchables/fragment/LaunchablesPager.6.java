package com.facebook.dash.launchables.fragment;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.dash.launchables.compatibility.CompatApiLevel11;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.InternalAppsBuilder;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.util.ApiVersionCheckHelper;
import com.facebook.dash.launchables.view.DockActionButton;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.WallpaperView;
import com.facebook.inject.FbInjector;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class LaunchablesPager extends ViewPager implements
    DragSource, DragScroller, DragController.DragListener, DropTarget {

  public static enum PageType {
    SHORTCUTS,
  }

  public class Page {
    public final PageType type;
    private final View view;
    private boolean mIsBeingDragged;
    public Page(View pageView, PageType type) {
      this(pageView, type, 1.0f);
    }

    public Page(View view, PageType type, float backgroundAlpha) {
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

  private final LaunchablesModel mLaunchablesModel;
  private final WallpaperManager mWallpaperManager;
  private final AndroidThreadUtil mAndroidThreadUtil;

  private List<ApplicationInfo> mAppInfoList;
  private List<com.facebook.dash.launchables.model.ItemInfo> mShortcutInfoList = Lists.newArrayList();
  private List<Page> mPages;
  private boolean mIsLoadingApps;
  private boolean mIsLoadingShortcuts;
  private WallpaperInfo mWallpaperInfo;
  private boolean mIsWallpaperStatic;
  /**
   * A value of -1 in either slot means no cell is reserved.
   */
  private int[] mEmptyCell = new int[2];
  private int[] mLastEmptyCell = new int[2];
  private final int[] mTempXY = new int[2];
  private Matrix mTempMatrix = new Matrix();
  private Matrix mTempInverseMatrix = new Matrix();
  private CellLayout.CellInfo mDragInfo;
  private Bitmap mDragOutline;
  private PagerState mState = PagerState.NORMAL;
  private WallpaperView mWallpaperView;
  private LaunchablesFragment mLaunchables;
  private FolderView mFolderView;
  private LaunchablesDock mDock;
  private ProgressBar mLoadingProgressBar;
  private DragController mDragController;
  private int mDragPageIndex = -1;
  private LaunchablesModel.ShortcutsListener mShortcutsListener;
  private LaunchablesModel.AppsListener mAppsListener;
  private LaunchablesModel.WallpaperListener mWallpaperListener;
  private PagerAdapter mPagerAdapter;
  private DockBar mDockBar;

  private final int mMaxCountY;
  private final int mMaxCountX;

  private void removeFolder(FolderInfo folder) {
    // The folder is dropped from the list and from the pager before the adapter is notified.
    mShortcutInfoList.remove(folder);
    removeFolderFromPager(folder);
    mPagerAdapter.notifyDataSetChanged();
  }

  private void updateFolder(com.facebook.dash.launchables.model.ItemInfo folder) {
    updateFolderOnPager((FolderInfo)folder);
    mPagerAdapter.notifyDataSetChanged();
  }

  public View getViewForTag(Object tag) {
    for (Page page : mPages) {
      if (page.type == PageType.SHORTCUTS) {
        // Matches tags by identity, searches only shortcut pages, and returns null when no child
        // holds the tag.
        CellLayout layout = (CellLayout)page.view.findViewById(R.id.cell_layout);
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
          View view = layout.getChildAt(i);
          if (view.getTag() == tag) {
            return view;
          }
        }
      }
    }

    return null;
  }

  public void load() {
    // Nothing is loaded or registered unless the fragment is added; both loading flags are set
    // before the listeners can report back.
    if (mLaunchables.isAdded()) {
      mIsLoadingApps = true;
      mIsLoadingShortcuts = true;
      mAppsListener = new LaunchablesModel.AppsListener() {
        // Built once when the listener is created in load, so every rebuild reuses the same
        // trailing entry.
        InternalAppsBuilder internalApplicationBuilder =  FbInjector.get(getContext()).getInstance(InternalAppsBuilder.class);

        private List<ApplicationInfo> mCustomAtEndAppInfoList = ImmutableList.of(internalApplicationBuilder.buildMoreAppInfo());

        // The full list is replaced and the custom entries are appended after the sorted apps,
        // keeping them last.
        @Override public void onLoadAllApplications(List<ApplicationInfo> infos) {
          setLoadingApps(false);
          mAppInfoList.clear();
          mAppInfoList.addAll(infos);
          mAppInfoList.addAll(mCustomAtEndAppInfoList);
          buildAppsPage(mAppInfoList);
        }

        // Inserting through the subList view writes into mAppInfoList ahead of the trailing custom
        // entries. Math.max keeps the end index at 0 if the list is shorter than that tail.
        @Override public void onAppsAdded(ArrayList<ApplicationInfo> updatedApps) {
          // Work on a sublist that doesn't include the items added at the end.
          insertInOrder(updatedApps,
              mAppInfoList.subList(0, Math.max(0,
                  mAppInfoList.size() - mCustomAtEndAppInfoList.size())));
          buildAppsPage(mAppInfoList);
        }

        // The binary search needs apps sorted by APP_NAME_COMPARATOR; a miss returns -(insertion
        // point) - 1, so a result of -3 inserts at index 2. An app whose name is already present,
        // including a repeat within updatedApps, is skipped.
        private void insertInOrder(List<ApplicationInfo> updatedApps, List<ApplicationInfo> apps) {
          int size = updatedApps.size();
          for (int i = 0; i < size; i++) {
            ApplicationInfo updatedApp = updatedApps.get(i);
            int foundIndex = getAppIndexByName(updatedApp, apps);
            if (foundIndex < 0) {
              // It doesn't exist, so insert it based on alpha
              apps.add(-(foundIndex + 1), updatedApp);
            }
          }
        }

        // Removal matches by component but reinsertion matches by name, so an updated app that
        // changed its label moves to its new sorted position.
        @Override public void onAppsUpdated(ArrayList<ApplicationInfo> apps) {
          removeApps(apps);
          onAppsAdded(apps);
        }

        @Override public void onAppsRemoved(ArrayList<ApplicationInfo> apps, boolean isDuplicate) {
          removeApps(apps);
          buildAppsPage(mAppInfoList);
        }

        @Override public void onPackagesUpdated() {
        }

        @Override public boolean isAllAppsButtonRank(int rank) {
          return false;
        }

        @Override public void onError(Exception cause) {
        }

        // The drag controller hears about the removal before the list changes. Each info removes
        // at most its first component match.
        private void removeApps(List<ApplicationInfo> apps) {
          mDragController.onAppsRemoved(apps);

          for (ApplicationInfo info : apps) {
            int index = getAppIndexByComponent(info);
            if (index >= 0) {
              mAppInfoList.remove(index);
            }
          }
        }
      };

      mShortcutsListener = new LaunchablesModel.ShortcutsListener() {
        @Override public void onBeforeLoadShortcuts() {
        }

        @Override public void onLoadShortcuts(List<com.facebook.dash.launchables.model.ItemInfo> shortcuts) {
          mAndroidThreadUtil.assertOnUiThread();
          setLoadingShortcuts(false);
          mShortcutInfoList = shortcuts;

          // Old pages are cleared before rebuilding so pages from the previous load don't remain
          // beside the new ones.
          clearAllShortcutsPages();

          buildShortcutsPages(mShortcutInfoList);
          buildDock(mShortcutInfoList);
        }

        @Override public void onAfterLoadShortcuts() {
        }

        @Override public void onSearchablesChanged() {
        }

        @Override public void onShortcutsChanged(List<ShortcutInfo> shortcutInfos) {
          for (ShortcutInfo shortcutInfo: shortcutInfos) {
            updateShortcut(shortcutInfo);
          }
        }

        @Override public void onShortcutsAdded(List<ShortcutInfo> shortcutInfos) {
          mAndroidThreadUtil.assertOnUiThread();
          for (ShortcutInfo shortcutInfo: shortcutInfos) {
            addShortcut(shortcutInfo);
          }
        }

        @Override public void onShortcutsRemoved(List<? extends com.facebook.dash.launchables.model.ItemInfo> shortcutInfos) {
          mAndroidThreadUtil.assertOnUiThread();
          removeShortcuts(shortcutInfos);
          // Removal can leave a page empty, so empty pages are pruned afterwards.
          removeEmptyShortcutsPages();
        }

        @Override public void onFoldersChanged(List<FolderInfo> folderInfos) {
          mAndroidThreadUtil.assertOnUiThread();
          // The open folder is closed before its data changes so it never shows stale contents.
          mFolderView.startCloseFolder(null, true);
          for (FolderInfo folderInfo : folderInfos) {
            updateFolder(folderInfo);
          }
        }

        @Override public void onFolderAdded(FolderInfo folderInfo) {
          mAndroidThreadUtil.assertOnUiThread();
          addFolder(folderInfo);
        }

        @Override public void onFoldersRemoved(List<FolderInfo> folderInfos) {
          mAndroidThreadUtil.assertOnUiThread();
          mFolderView.startCloseFolder(null, true);
          for (FolderInfo folderInfo : folderInfos) {
            removeFolder(folderInfo);
          }
          // Pruning runs once after all folders are gone rather than per folder.
          removeEmptyShortcutsPages();
        }

        @Override public void onDuplicateShortcutIgnored(ShortcutInfo updatedShortcutInfo) {
          onShortcutsChanged(Lists.newArrayList(updatedShortcutInfo));
        }

        @Override public void onError(Exception e) {
        }
      };

      mWallpaperListener = new LaunchablesModel.WallpaperListener() {
        @Override public void onWallpaperChanged(WallpaperInfo info, Drawable drawable) {
          // Only a static image (no live info, but a drawable) is painted behind the pager;
          // anything else clears the background.
          if (info == null && drawable != null) {
            mWallpaperView.setBackgroundOnView(drawable);
            mIsWallpaperStatic = true;
          } else {
            if (mWallpaperView != null) {
              mWallpaperView.setBackgroundOnView(null);
            }
            mIsWallpaperStatic = false;
          }
        }
      };

      mLaunchablesModel.setShortcutsListener(mShortcutsListener);
      mLaunchablesModel.setAppsListener(mAppsListener);
      mLaunchablesModel.setWallpaperListener(mWallpaperListener);
    }
  }

  public boolean updateLiveWallpaper() {
    WallpaperInfo info = mWallpaperManager.getWallpaperInfo();
    // The XOR is true only when the wallpaper switches between live (non-null info) and static
    // (null info), so replacing one live wallpaper with another fires no callback. The stored info
    // is refreshed either way.
    boolean isDifferent = info != null ^ mWallpaperInfo != null;
    if (isDifferent) {
      mWallpaperListener.onWallpaperChanged(info, mWallpaperManager.getDrawable());
    }
    mWallpaperInfo = info;
    return isDifferent;
  }

  public void finish() {
    // After this, the shortcuts and apps listeners are detached and cleared.
    mLaunchablesModel.removeShortcutsListener(mShortcutsListener);
    mLaunchablesModel.removeAppsListener(mAppsListener);
    mShortcutsListener = null;
    mAppsListener = null;
  }

  public boolean isLoadingAppsOrShortcuts() {
    return mIsLoadingApps || mIsLoadingShortcuts;
  }

  private void setLoadingApps(boolean isLoadingApps) {
    mIsLoadingApps = isLoadingApps;
    updateVisibilityForLoadingStatus();
  }

  private void setLoadingShortcuts(boolean isLoadingShortcuts) {
    mIsLoadingShortcuts = isLoadingShortcuts;
    updateVisibilityForLoadingStatus();
  }

  private void updateVisibilityForLoadingStatus() {
    // The spinner is hidden only after both apps and shortcuts have finished loading.
    if (!mIsLoadingApps && !mIsLoadingShortcuts) {
      // Dismiss the loading spinner when we've finished loading both apps and shortcuts.
      if (mLoadingProgressBar.getVisibility() == View.VISIBLE) {
        mLoadingProgressBar.setVisibility(View.GONE);
      }
    }
  }

  public boolean isWallpaperStatic() {
    return mIsWallpaperStatic;
  }

  private int getAppIndexByName(ApplicationInfo application, List<ApplicationInfo> allApplications) {
    return Collections.binarySearch(allApplications, application, LaunchablesModel.APP_NAME_COMPARATOR);
  }

  private int getAppIndexByComponent(ApplicationInfo appInfo) {
    int index = -1;
    ComponentName otherCmp = appInfo.intent.getComponent();
    for (ApplicationInfo app : mAppInfoList) {
      // The index starts at -1 and is bumped before the compare, so the first element reports 0.
      index++;
      ComponentName cmp = app.intent.getComponent();
      if (cmp.compareTo(otherCmp) == 0) {
        return index;
      }
    }
    return -1;
  }

  private int getItemTypeForCell(View cell) {
    com.facebook.dash.launchables.model.ItemInfo info = (com.facebook.dash.launchables.model.ItemInfo)cell.getTag();
    return info.itemType;
  }

  private Bitmap createDragBitmap(View v, Canvas canvas) {
    int w = v.getWidth();
    int h = v.getHeight();

    if (isManagingPages()) {
      // Pages are dragged at half size while managing pages.
      canvas.scale(0.5f, 0.5f);
      // The compound assignment truncates, so a width of 101 becomes 50 to match the canvas scale.
      w *= 0.5f;
      h *= 0.5f;
    }

    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas.setBitmap(b);

    drawDragView(v, canvas);

    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      // Detaches the bitmap from the canvas before it is handed out.
      canvas.setBitmap(null);
    }
    return b;
  }

  private void drawDragView(View v, Canvas destCanvas) {
    // Labels are hidden while drawing only for icons outside container -101 and only when not
    // managing pages, then shown again.
    boolean iconOnly = !isManagingPages() && (v instanceof IconView &&
        ((com.facebook.dash.launchables.model.ItemInfo)v.getTag()).container != -101L);
    if (iconOnly) setTextViewVisibility(v, View.INVISIBLE);
    destCanvas.save();
    // Shifts by the view's scroll so its visible content lands at the bitmap origin.
    destCanvas.translate(-v.getScrollX(), -v.getScrollY());
    v.draw(destCanvas);
    if (iconOnly) setTextViewVisibility(v, View.VISIBLE);
    destCanvas.restore();
  }

  private void setTextViewVisibility(View v, int visibility) {
    if (v instanceof TextView) {
      v.setVisibility(visibility);
    } else if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup)v;
      for (int i = 0; i < vg.getChildCount(); ++i) {
        setTextViewVisibility(vg.getChildAt(i), visibility);
      }
    }
  }

  public void startDrag(CellLayout.CellInfo cellInfo) {
    View v = cellInfo.cell;
    // A drag starts only in touch mode and only when the model lock is obtained; otherwise the
    // call does nothing.
    if (v.isInTouchMode() && mLaunchablesModel.tryLock()) {
      int itemType = getItemTypeForCell(v);
      // Apps (item type 0) leave no empty cell (-1, -1) and stay visible in place, while other
      // items are hidden and reserve their own cell.
      boolean isApp = (itemType == 0);

      mDragInfo = cellInfo;
      mEmptyCell[0] = isApp ? -1 : cellInfo.cellX;
      mEmptyCell[1] = isApp ? -1 : cellInfo.cellY;
      mLastEmptyCell[0] = -1;
      mLastEmptyCell[1] = -1;

      if (!isApp) {
        v.setVisibility(INVISIBLE);
        CellLayout layout = (CellLayout)v.getParent();
        if (layout != null) {
          layout.prepareChildForDrag(v);
        }
      }

      v.clearFocus();
      v.setPressed(false);

      Canvas canvas = new Canvas();

      mDragOutline = createDragBitmap(v, canvas);

      if (isManagingPages()) {
        mDockBar.setDockAction(DockActionButton.DockAction.REMOVE_PAGE);
      } else if (isApp) {
        ApplicationInfo appInfo = (ApplicationInfo)cellInfo.cell.getTag();
        if (appInfo.isDownloadedApp()) {
          mDockBar.setDockAction(DockActionButton.DockAction.UNINSTALL_APPLICATION);
        }
      } else {
        mDockBar.setDockAction(DockActionButton.DockAction.REMOVE_SHORTCUT);
      }

      beginDragShared(v, this);

      if (!isManagingPages() && cellInfo.page == -1) {
        // Drag originated off any page, scroll to some page with space
        scrollToPage(getPageWithVacantArea(), -1);
      }
    }
  }

  public void beginDragShared(View child, DragSource source) {
    View v = child;
    Canvas canvas = new Canvas();

    Bitmap b = createDragBitmap(v, canvas);
    int bmpWidth = b.getWidth();
    int bmpHeight = b.getHeight();

    int dragLayerX;
    int dragLayerY;
    int registrationX;
    int registrationY;
    float scaleDps;
    switch (mState) {
      case MANAGE_PAGES: {
        int pageOffsetX = getDragViewPageOffsetX(mDragPageIndex);

        dragLayerX = pageOffsetX - bmpWidth / 2;
        dragLayerY = bmpHeight / 2;
        registrationX = dragLayerX;
        registrationY = dragLayerY;
        scaleDps = 1.0f;
        break;
      }
      default: {
        mLaunchables.getDragLayer().getLocationInDragLayer(v, mTempXY);
        // Centers the unscaled bitmap over the scaled view: at left 100, width 80 and scale 0.5,
        // the 40px view sits 20px inside the 80px bitmap, giving x = 80.
        dragLayerX = Math.round(mTempXY[0] - (bmpWidth - (ViewHelper.getScaleX(v) * v.getWidth())) / 2);
        dragLayerY = Math.round((mTempXY[1] - (bmpHeight - (ViewHelper.getScaleY(v) * v.getHeight())) / 2));

        if (v instanceof IconView) {
          IconView iv = (IconView) v;
          iv.getIconSize(mTempXY);
          // The drag is anchored at the horizontal center and bottom edge of the icon, or of the
          // whole view otherwise.
          registrationX = mTempXY[0] / 2;
          registrationY = mTempXY[1];
        } else {
          registrationX = v.getMeasuredWidth() / 2;
          registrationY = v.getMeasuredHeight();
        }

        scaleDps = ViewHelper.getScaleX(v);
        break;
      }
    }

    mDragController.startDrag(b, dragLayerX, dragLayerY, registrationX, registrationY, source,
        v.getTag(), DragController.DragAction.MOVE, null, null, scaleDps);
    // The bitmap is recycled as soon as startDrag returns, so nothing here may use it afterwards.
    b.recycle();

    if (!isManagingPages()) {
      // Every drag outside page management appends an empty page as a possible drop destination.
      addNewShortcutsPage(mMaxCountX, mMaxCountY);
    }
  }

  private int getPageWithVacantArea() {
    return getPageWithVacantAreaStartingWith(getCurrentItem());
  }

  private int getNextPageWithVacantArea() {
    return getPageWithVacantAreaStartingWith(getCurrentItem() + 1);
  }

  /**
   * Scans from the given index to the last page; returns -1 when nothing qualifies or the start is
   * past the end.
   */
  private int getPageWithVacantAreaStartingWith(int startingPageIndex) {
    int count = getPageCount();
    for (int i = startingPageIndex; i < count; i++) {
      if (checkCellLayoutForVacancy(i)) {
        return i;
      }
    }
    return -1;
  }

  private int getPreviousPageWithVacantArea() {
    for (int i = getCurrentItem() - 1; i >= 0; i--) {
      if (checkCellLayoutForVacancy(i)) {
        return i;
      }
    }
    return -1;
  }

  private boolean checkCellLayoutForVacancy(int pageIndex) {
    CellLayout cellLayout = getCellLayoutByIndex(pageIndex);
    // A missing layout counts as no vacancy; otherwise a free cell, any shortcut, or a folder that
    // isn't full qualifies.
    return cellLayout != null &&
        (cellLayout.hasVacantArea() || hasShortcutOrVacantFolder(cellLayout));
  }

  /**
   * Checks whether there is at least one shortcut or a folder with enough space to receive items
   */
  private boolean hasShortcutOrVacantFolder(CellLayout cellLayout) {
    int count = cellLayout.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = cellLayout.getChildAt(i);
      if (child != null) {
        Object childTag = child.getTag();
        if (childTag instanceof ShortcutInfo) {
          return true;
        } else if (childTag instanceof FolderInfo) {
          FolderInfo folderInfo = (FolderInfo) childTag;
          if (!folderInfo.isFull()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Given a point defined in the coordinate system of the given view, returns that point
   * transformed so as to be in the coordinate system of a child view of the given view.
   */
  private void mapPointFromSelfToChild(View v, float[] xy, @Nullable Matrix cachedInverseMatrix) {
    if (cachedInverseMatrix == null) {
      CompatApiLevel11.getMatrix(v, mTempMatrix);
      mTempMatrix.invert(mTempInverseMatrix);
      cachedInverseMatrix = mTempInverseMatrix;
    }

    float dx = ViewHelper.getX(v);
    float dy = ViewHelper.getY(v);
    ViewParent parent = v.getParent();
    // Only Y offsets of ancestors are added, stopping at the folder view, the dock or this pager;
    // X uses the view's own position alone.
    while (parent instanceof View && parent != mFolderView && parent != mDock && parent != this) {
      View currView = (View)parent;
      dy += ViewHelper.getY(currView);
      parent = currView.getParent();
    }

    xy[0] -= dx;
    xy[1] -= dy;
    // The offset is removed before the inverse matrix is applied, so scaling and rotation act
    // around the view's origin.
    cachedInverseMatrix.mapPoints(xy);
  }

}

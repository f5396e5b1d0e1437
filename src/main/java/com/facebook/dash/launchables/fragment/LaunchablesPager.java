/*
 * Runs a home-screen grid: a ViewPager whose pages each hold a CellLayout of shortcut and folder
 * icons, alongside the dock layout and an open folder's layout, all filled from LaunchablesModel
 * through the listeners that load registers. The pager is also drag source, drop target and drag
 * scroller. A drag runs through startDrag or startPageDrag, onDragStart, onDragEnter and
 * onDragOver (reflow, folder feedback, delete-button gravity), then onDragExit, acceptDrop, onDrop
 * and onDropCompleted, and the final positions are written back to the model. In the
 * page-management state the pages shrink to half size under a spring, whole pages can be dragged,
 * swapped or deleted, and returning to the normal state renumbers the items' screens. The drag
 * fields (target cell, empty cell, last empty cell, drag mode, alarms) are shared state touched
 * both from the UI thread and from tasks on the UI-thread executor, and setup must run before load
 * and before any drag.
 */
package com.facebook.dash.launchables.fragment;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.ForUiThread;
import com.facebook.common.util.StringLocaleUtil;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicatorUnit;
import com.facebook.dash.launchables.compatibility.CompatApiLevel11;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.InternalAppsBuilder;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.util.ApiVersionCheckHelper;
import com.facebook.dash.launchables.util.FadeViewDelegate;
import com.facebook.dash.launchables.util.LaunchablesSoundPlayer;
import com.facebook.dash.launchables.view.AppsPageView;
import com.facebook.dash.launchables.view.DockActionButton;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DragView;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.facebook.dash.launchables.view.ShortcutsPageView;
import com.facebook.dash.launchables.view.WallpaperView;
import com.facebook.dash.statemachine.DashStateMachineManager;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.statemachine.StateMachine;
import com.facebook.ui.animations.AnimationUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * The position of a Page in mPages is the screen number stored in each item's ItemInfo. Any code
 * that moves or removes pages must therefore also rewrite those screens, as removePages and
 * updatePageOrderingIfNecessary do, and then call notifyDataSetChanged so the adapter shows the
 * new order.
 */
public class LaunchablesPager extends ViewPager implements DragSource, DragScroller, DragController.DragListener,
    DropTarget {


  /**
   * NORMAL shows full-size pages and allows item drags. MANAGE_PAGES shows half-size pages and
   * turns drags into page drags. HIDDEN makes scrollLeft, scrollRight, onEnterScrollArea and
   * onDragOver do nothing. updatePageMargins and the scale spring listener throw for HIDDEN, so
   * only the first two states are animated between.
   */
  public enum PagerState {
    NORMAL,
    MANAGE_PAGES,
    HIDDEN
  }


  /**
   * Slides the dock bar between hidden and shown as its spring moves between 0 and 1. The
   * translation is (int)(height * value) - height, so with a 120 px dock and value 0.25 the bar
   * sits at 30 - 120 = -90, and at 0 it is a full height above its place.
   */
  private class DockBarSpringListener extends SimpleSpringListener {

    @Override
    public void onSpringUpdate(Spring spring) {
      float springValue = (float) spring.getCurrentValue();
      int dockBarTransY = (int) (mDock.getHeight() * springValue) - mDock.getHeight();

      setDockBarTranslationY(dockBarTransY);
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      // Sets the exact end position when the spring settles. Settling at 1, with the bar shown
      // again, also restores the APP_DRAWER action that startPageDrag replaced with REMOVE_PAGE.
      if (spring.getCurrentValue() == 0.0) {
        setDockBarTranslationY(-mDock.getHeight());
      } else if (spring.getCurrentValue() == 1.0) {
        setDockBarTranslationY(0);
        mDockBar.setDockAction(DockActionButton.DockAction.APP_DRAWER);
      }
    }
  }


  /**
   * Delayed step of folder creation. manageFolderFeedback schedules it FOLDER_CREATION_TIMEOUT ms
   * after the pointer starts hovering over a shortcut; when it runs, it shows the accept marker on
   * that cell, dims the drag view and enters CREATE_FOLDER mode, and cancel reverses the marker
   * and the dimming.
   */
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

    /**
     * Runs on the UI-thread executor, so it may change views and the drag mode directly.
     */
    @Override
    public void run() {
      mLayout.showFolderAccept(mCellX, mCellY);
      ViewHelper.setAlpha(mDragView, FOLDER_DRAG_OVER_ALPHA);
      setDragMode(DragMode.CREATE_FOLDER);
    }

    /**
     * Called only through cleanupFolderCreation, which checks isCanceled first, so a task is
     * cancelled at most once.
     */
    public void cancel() {
      mCanceled = true;
      ViewHelper.setAlpha(mDragView, 1.0f);
      mLayout.hideFolderAccept(mCellX, mCellY);
    }

    public boolean isCanceled() {
      return mCanceled;
    }
  }


  /**
   * A page of the pager: its view and type, plus a flag that AppsPagerAdapter reads so it can show
   * the shared drag outline view in this page's slot while the page itself is being dragged.
   */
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

    /**
     * Set through setDragOutlinePage and cleared for all pages by showAllPages.
     */
    public void setIsBeingDragged(boolean isBeingDragged) {
      mIsBeingDragged = isBeingDragged;
    }

    public boolean isBeingDragged() {
      return mIsBeingDragged;
    }

  }


  /**
   * What a hover over a cell currently means. setDragMode runs the cleanups of the modes being
   * left, so the mode must change only through it.
   */
  private enum DragMode {
    NONE,
    CREATE_FOLDER,
    ADD_TO_FOLDER,
    REORDER
  }


  private static final Class<?> TAG = LaunchablesPager.class;

  public static final int SHORTCUTS_PAGE_START_INDEX = 0;

  /**
   * INVALID_PAGE_INDEX marks no page. DOCK_PAGE_INDEX and FOLDER_PAGE_INDEX are negative screen
   * numbers for the dock layout and the open folder's content view. Real page indexes start at 0,
   * so these never collide with them, and getPageByIndex returns null for both.
   */
  public static final int INVALID_PAGE_INDEX = -1;
  public static final int DOCK_PAGE_INDEX = -201;
  public static final int FOLDER_PAGE_INDEX = -202;

  /**
   * Delays in milliseconds on the UI-thread executor. A reflow runs 350 ms after scheduleReorder
   * first accepts a new target, and folder-creation feedback appears 150 ms after hovering over a
   * shortcut begins.
   */
  private static final int REORDER_TIMEOUT = 350;
  private static final int FOLDER_CREATION_TIMEOUT = 150;
  /**
   * Largest distance, as a share of the app icon size, between the drag centre and a cell's centre
   * at which creating a folder or adding to one is offered; with an 80 px icon that is 0.6 * 80 =
   * 48 px.
   */
  private static final float FOLDER_MAX_DISTANCE_RATIO = 0.6f;
  /**
   * Alpha given to the drag view while it hovers over a folder target; it goes back to 1 when the
   * target is lost.
   */
  private static final float FOLDER_DRAG_OVER_ALPHA = 0.8f;

  /**
   * Delay passed to unlockScreenOrientation after a drag ends.
   */
  private static final int RESTORE_SCREEN_ORIENTATION_DELAY_MS = 500;
  /**
   * Duration of the fade-in of icons after the shortcuts first load.
   */
  private static final int SHORTCUTS_FIRST_SHOWN_FADE_ANIMATION_DURATION_MS = 250;

  /**
   * ViewPager keeps up to this many pages instantiated on each side of the current one.
   */
  private static final int OFF_SCREEN_PAGE_LIMIT = 5;
  /**
   * Width of each page-swap drag zone as a share of the pager width, used by swapPagesIfNecessary;
   * on a 1080 px pager each zone is (int)(1080 * 0.33333334) = 360 px.
   */
  private static final float PAGE_SWAP_ZONE_SCREEN_RATIO = 0.33333334f;

  /**
   * Paint settings for the outline of a dragged page: a 6 px dark-grey stroke, dashed.
   */
  private static final int DRAG_OUTLINE_COLOR = 0xFF666666;
  private static final int DRAG_OUTLINE_STROKE_WIDTH = 6;
  /**
   * Dashes and gaps of 26 px each, with the pattern starting 2 px in.
   */
  private static final float[] DRAG_OUTLINE_PATH_INTERVAL = new float[] {26, 26};
  private static final int DRAG_OUTLINE_PATH_PHASE = 2;

  /**
   * Three bitmaps: one for the current page and one for each neighbour. Because the array is
   * static, every pager instance shares them; each is created at the page size on first use and
   * kept.
   */
  private static final int PAGE_BITMAP_CACHE_SIZE = 3;

  // Cache for page bitmaps, used for performance when scaling pages.
  private static final Bitmap[] PAGE_BITMAP_CACHE = new Bitmap[PAGE_BITMAP_CACHE_SIZE];

  /**
   * Scale and background alpha for each state. MANAGE_PAGES halves the pages and gives them a 0.2
   * backdrop, which setPageBackgroundAlpha multiplies by 4 for the wallpaper overlay.
   */
  private static final float NORMAL_PAGE_SCALE_FACTOR = 1.0f;
  private static final float NORMAL_PAGE_BACKGROUND_ALPHA = 0.0f;

  private static final float MANAGE_PAGES_PAGE_SCALE_FACTOR = 0.5f;
  private static final float MANAGE_PAGES_PAGE_BACKGROUND_ALPHA = 0.2f;

  /**
   * Tension and friction for the springs. The page-swap and page-translate springs also clamp
   * overshoot, so their views stop at the end value.
   */
  private static final SpringConfig SCALE_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(40.0, 8.0);
  private static final SpringConfig PAGE_SWAP_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(40.0, 8.0);
  private static final SpringConfig TRANSLATE_PAGE_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(55.0, 10.0);

  /**
   * Together with SwapRegionLocation this gives swapPagesIfNecessary hysteresis. The region
   * records which drag zone the pointer is in, the direction records the swap already made, and a
   * further swap needs the pointer to leave that zone first.
   */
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
   * Indicator rebuilt by AppsPagerAdapter.notifyDataSetChanged; it also receives scroll callbacks
   * through the composite page-change listener.
   */
  private CustomPageIndicator mPagesIndicator;

  private ViewGroup mDockContainer;
  private LaunchablesDock mDock;
  private DockBar mDockBar;
  private WallpaperView mWallpaperView;


  private final SpringSystem mSpringSystem;
  /**
   * Each spring runs between 0 and 1. mScaleSpring drives the NORMAL/MANAGE_PAGES change,
   * mTranslateDockBarSpring slides the dock bar, mPageSwapSpring animates a swap already applied
   * to mPages, and mTranslatePageSpring carries a dropped page's drag view back to its slot.
   */
  private final Spring mScaleSpring;
  private final SimpleSpringListener mScaleSpringListener;

  private final Spring mTranslateDockBarSpring;
  private final SimpleSpringListener mTranslateDockBarSpringListener;

  private final Spring mPageSwapSpring;

  private final Spring mTranslatePageSpring;
  private final LaunchablesTranslatePageSpringListener mTranslatePageSpringListener;

  /**
   * Both loading flags are set in load, and each is cleared when its listener receives the first
   * full load; the spinner hides once both are false.
   */
  private boolean mIsLoadingApps;

  /**
   * True when the model reported no live wallpaper and a drawable was shown instead.
   */
  private boolean mIsWallpaperStatic;

  private Drawable mWallpaperDrawable;

  private final WallpaperManager mWallpaperManager;

  /**
   * Items whose cells reflow moved during the current drag. The set is cleared at drag start and
   * written to the model in one batch by onDropCompleted.
   */
  private final Set<ItemInfo> mReorderedItemInfoSet = Sets.newHashSet();
  /**
   * Items whose screen number changed because pages moved or were removed; updateItemInfoSet
   * flushes the set in removePages and updatePageOrderingIfNecessary.
   */
  private final Set<ItemInfo> mShiftedItemInfoSet = Sets.newHashSet();
  /**
   * Items that lived on pages deleted while managing pages. They leave the model only when the
   * pager returns to NORMAL and updatePageOrderingIfNecessary gets the model lock.
   */
  private final Set<ItemInfo> mDeletedPageItemInfoSet = Sets.newHashSet();

  /**
   * Every shortcut and folder the pager knows about, on pages and in the dock. onLoadShortcuts
   * replaces the list with the loaded one, and removeShortcuts sorts it by id.
   */
  private List<ItemInfo> mShortcutInfoList = Lists.newArrayList();
  /**
   * Apps in name order as the apps listener delivers them, with the entries from buildMoreAppInfo
   * kept at the end.
   */
  private List<ApplicationInfo> mAppInfoList;

  private OnPageChangeListeners mPageChangeListeners;

  /**
   * Last scroll state reported by ViewPager, stored by OnPageChangeListeners before it notifies
   * the other listeners.
   */
  private int mScrollState = SCROLL_STATE_IDLE;

  private PagerState mState = PagerState.NORMAL;

  private List<Page> mPages;
  private PagerAdapter mPagerAdapter;
  /**
   * mNormalPageMargin comes from resources. mScaleSpringLoadedPageMargin is recomputed by onLayout
   * from the width and is negative, which pulls the half-size neighbours in beside the current
   * page.
   */
  private int mNormalPageMargin;
  private int mScaleSpringLoadedPageMargin;

  /**
   * Layout under the pointer. It changes only through setCurrentDropLayout, so the old layout gets
   * onDragExit and the reflow and folder state are reset.
   */
  private CellLayout mDragTargetLayout = null;
  /**
   * Layout highlighted as overlapped; it changes only through setCurrentDragOverlappingLayout.
   */
  private CellLayout mDragOverlappingLayout = null;
  /**
   * Layout the drag was over when onDragExit ran. acceptDrop and onDrop use it as the drop layout,
   * and onDragEnter clears it.
   */
  private CellLayout mDropToLayout = null;
  /**
   * Nearest vacant cell for the drag centre, negative when there is none; restoreSnapshot resets
   * it to the saved empty cell.
   */
  private int[] mTargetCell = new int[2];
  /**
   * Cell currently left empty by the dragged item or by reflow. realTimeReorder moves it as items
   * shift, and it is -1,-1 for applications, which leave no hole.
   */
  private int[] mEmptyCell = new int[2];
  /**
   * Copy of mEmptyCell taken with the layout snapshot, so restoring the snapshot also restores the
   * hole.
   */
  private int[] mSavedEmptyCell = new int[2];
  /**
   * Nearest cell ignoring occupancy, that is the icon under the drag centre; used for folder
   * decisions.
   */
  private int[] mDragCell = new int[2];
  /**
   * Cell info of the item being dragged. It is set by startDrag and cleared in onDropCompleted.
   */
  private CellLayout.CellInfo mDragInfo;
  /**
   * Cell last hovered; a change sends the drag mode back to NONE.
   */
  private int mDragOverX = -1;
  private int mDragOverY = -1;
  /**
   * Cell the last reflow targeted, reset to -1 by cleanupReorder; shouldReorder skips a reflow to
   * the same cell.
   */
  private int mLastReorderX = -1;
  private int mLastReorderY = -1;

  /**
   * Reused lists of pending cell moves. generateMoves fills mTempMoves and returns it, so its
   * result must be copied out before the next call, as realTimeReorder does.
   */
  private final List<CellLayout.CellInfo> mMoves = Lists.newArrayList();
  private final List<CellLayout.CellInfo> mTempMoves = Lists.newArrayList();

  /**
   * Position of the hole before the current chain of reflows began, or -1,-1. realTimeReorder uses
   * it to move items back when the target returns or a chain breaks.
   */
  private int[] mLastEmptyCell = new int[2];
  private final int[] mTempXY = new int[2];
  /**
   * Pivot of the drag view, saved when it attaches to the delete button during a page drag and
   * restored when it detaches.
   */
  private final float[] mDragPivotXY = new float[2];

  private final Rect mTempRect = new Rect();

  /**
   * Pending tasks on the UI-thread executor; a finished or cancelled future means no task is
   * waiting. mReorderTask is created once and reused.
   */
  private ScheduledFuture<?> mFolderCreationAlarm;
  private ScheduledFuture<?> mReorderAlarm;
  private Runnable mReorderTask;

  /**
   * Task behind mFolderCreationAlarm, kept so cleanupFolderCreation can undo its visual changes.
   */
  private FolderCreationTask mFolderCreationTask;
  private FolderView mFolderView;
  /**
   * Icon of the folder currently open; removeCellFromParent and onDrop redraw it when its contents
   * change.
   */
  private IconView mFolderIconView;

  /**
   * Given by addToPage to every item view it adds.
   */
  private View.OnLongClickListener mLongClickListener;
  private DragController mDragController;
  /**
   * mDragObject is the latest drag object seen while dragging a page; scrollToPage needs it when
   * the drag controller asks for a scroll.
   */
  private DropTarget.DragEnforcer mDragEnforcer;
  private DropTarget.DragObject mDragObject;
  /**
   * Bitmap of the dragged item, used to draw the drop outline in the target layout; cleared after
   * the drop.
   */
  private Bitmap mDragOutline;
  /**
   * Drag centre in pager coordinates; mapPointFromSelfToChild maps it into layout coordinates in
   * place.
   */
  private float[] mDragViewVisualCenter = new float[2];

  private Matrix mTempMatrix = new Matrix();
  private Matrix mTempInverseMatrix = new Matrix();

  /**
   * mInScrollArea is true from onEnterScrollArea until onExitScrollArea or onResetScrollArea, and
   * it makes onDragOver return early. mInDockArea comes from setInDockArea, and mInDeleteArea from
   * the delete-button gravity check or setInDeleteArea.
   */
  private boolean mIsDragOccuring = false;
  private boolean mInScrollArea = false;
  private boolean mInDockArea = false;
  private boolean mInDeleteArea = false;

  /**
   * Fixed offsets added to drag coordinates by getDragViewVisualCenter.
   */
  private final int mDragViewOffsetX;
  private final int mDragViewOffsetY;

  /**
   * Grid size for every shortcuts page; also the column count of folders and the base for the dock
   * width.
   */
  private final int mMaxCountX;
  private final int mMaxCountY;

  /**
   * Scale the dragged page view starts from when mTranslatePageSpring carries it back; it reaches
   * 1 when the spring does.
   */
  private final float mPageDragViewStartScale;

  /**
   * Dashed paint and two outline views. mPageDragOutlineView stands in for the dragged page inside
   * the pager, and mPageFadeDragOutlineView fades in at a swap destination in the drag layer.
   */
  private final Paint mPageDragOutlinePaint;
  private LaunchablesPageDragOutlineView mPageDragOutlineView;
  private LaunchablesPageDragOutlineView mPageFadeDragOutlineView;

  /**
   * True from the moment a drop starts animating the drag view into place until that animation's
   * completion runnable runs.
   */
  private boolean mAnimatingViewsIntoPlace = false;
  private boolean mIsPageMoving = false;

  /**
   * Folder icon currently showing add-to-folder feedback; cleanupAddToFolder releases it.
   */
  private IconView mDragOverFolderIcon = null;
  /**
   * Set by onDragExit when the drag ended in CREATE_FOLDER or ADD_TO_FOLDER mode, and consumed by
   * the drop-time folder paths. While either flag is set, realTimeReorder only reverts.
   */
  private boolean mCreateFolderOnDrop = false;
  private boolean mAddToExistingFolderOnDrop = false;
  /**
   * Changed only through setDragMode.
   */
  private DragMode mDragMode = DragMode.NONE;
  /**
   * In pixels, from FOLDER_MAX_DISTANCE_RATIO and the icon size.
   */
  private float mMaxDistanceForFolderCreation;

  private AppsPageView mAppsPageView;
  private ProgressBar mLoadingProgressBar;

  /**
   * Scale last applied to all page views by scalePages.
   */
  private float mPageScaleFactor = NORMAL_PAGE_SCALE_FACTOR;

  /**
   * Index in mPages of the page being dragged, kept in step by setDragOutlinePage, the shift
   * methods and the swap listener.
   */
  private int mDragPageIndex = -1;
  /**
   * True while the page-swap spring is moving. During that time getNearestPageIndexForSwap returns
   * -1 and swapPagesWithAnimation refuses a new swap.
   */
  private boolean mIsSwappingPages = false;
  /**
   * Set in onDragStart when managing pages and cleared in onDragExit or onDragEnd. It routes
   * onDragOver, scrollLeft and scrollRight to page handling.
   */
  private boolean mIsDraggingPage = false;
  /**
   * Set by the scale spring listener while the spring moves; a touch-down cancels the animation.
   */
  private boolean mIsScaleAnimating = false;
  /**
   * True while a dropped page's drag view travels back; scrollToPage ignores page-drag scrolls
   * meanwhile.
   */
  private boolean mIsTranslatingDragPage = false;

  /**
   * See SwapDirection for how these two fields work together.
   */
  private SwapRegionLocation mSwapRegionLocation = SwapRegionLocation.MIDDLE;
  private SwapDirection mSwapDirection = SwapDirection.NONE;

  /**
   * Created and registered by load; finish unregisters the apps and shortcuts listeners.
   */
  private LaunchablesModel.AppsListener mAppsListener;
  private LaunchablesModel.WallpaperListener mWallpaperListener;
  private LaunchablesModel.ShortcutsListener mShortcutsListener;

  private boolean mIsLoadingShortcuts;

  /**
   * Injected collaborators, fetched once in the constructor.
   */
  private final AnimationUtil mAnimationUtil;
  private final AndroidThreadUtil mAndroidThreadUtil;
  private final LaunchablesUiUtil mLaunchablesUiUtil;
  private LaunchablesFragment mLaunchables;
  private final LaunchablesModel mLaunchablesModel;
  private final ScheduledExecutorService mUiExecutorService;
  private IconViewRenderer mIconViewRenderer;
  private final LayoutInflater mInflater;
  private final StateMachine mLaunchablesStateMachine;

  /**
   * Last WallpaperInfo seen by updateLiveWallpaper; null for a static wallpaper.
   */
  private WallpaperInfo mWallpaperInfo;

  private Typeface mCustomFont;
  /**
   * Values from the last onPageScrolled call, returned by getPosition and getPositionOffsetPixels.
   */
  private int mPositionOffsetPixels;
  private int mPosition;

  /**
   * Gets its collaborators from the injector and builds the adapter, paints, outline views and
   * springs. The fragment's views arrive later through setup.
   */
  public LaunchablesPager(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    FbInjector injector = FbInjector.get(context);
    mLaunchablesUiUtil = injector.getInstance(LaunchablesUiUtil.class);
    mLaunchablesModel = injector.getInstance(LaunchablesModel.class);
    mUiExecutorService = injector.getInstance(
        ScheduledExecutorService.class, ForUiThread.class);
    mInflater = injector.getInstance(LayoutInflater.class);
    mSpringSystem =  injector.getInstance(SpringSystem.class);
    DashStateMachineManager dashStateMachineManager =
        injector.getInstance(DashStateMachineManager.class);
    mLaunchablesStateMachine =
        dashStateMachineManager.getLaunchablesStateMachine();
    // Pages are added later, by setup and by loading.
    mPages = Lists.newArrayList();

    // Used for getting the optimal grid sizes.
    Resources res = getResources();
    // Grid size chosen for the screen: index 0 is columns and index 1 is rows.
    int[] maxGridSize =
        mLaunchablesUiUtil.getOptimalShortcutsGridSize(getContext());
    mMaxCountX = maxGridSize[0];
    mMaxCountY = maxGridSize[1];
    // Drag offsets and scales are read once from resources and stay fixed for the view's life.
    mDragViewOffsetX =
        res.getDimensionPixelSize(R.dimen.drag_view_offsetX);
    mDragViewOffsetY =
        res.getDimensionPixelSize(R.dimen.drag_view_offsetY);
    // getFraction with base 1 and parent base 1 reads the fraction as a plain ratio.
    mPageDragViewStartScale = res.getFraction(R.dimen.drag_view_scale, 1, 1);
    mMaxDistanceForFolderCreation = (FOLDER_MAX_DISTANCE_RATIO *
        res.getDimensionPixelSize(R.dimen.app_icon_size));

    // Panel drawable that setup gives to the wallpaper view until the wallpaper listener replaces
    // it.
    mWallpaperDrawable = res.getDrawable(R.drawable.launchables_panel);

    // The adapter takes its count and views from mPages. The composite listener must be registered
    // through the overridden setOnPageChangeListener, which rejects any other listener.
    mPagerAdapter = new AppsPagerAdapter();
    setAdapter(mPagerAdapter);
    mPageChangeListeners = new OnPageChangeListeners();
    setOnPageChangeListener(mPageChangeListeners);
    // Normal gap between full-size pages.
    mNormalPageMargin = res.getDimensionPixelSize(R.dimen.launchables_pager_normal_margin);
    setIgnoreTouchSlop(false);
    // Since the pager is showing on top of the entire screen, we shouldn't
    // show the overscroll indicator.
    setOverScrollMode(View.OVER_SCROLL_NEVER);
    // Keeps up to five pages on each side of the current one instantiated.
    setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
    setPageMargin(mNormalPageMargin);

    // Paint shared by both outline views through the enclosing instance.
    mPageDragOutlinePaint = new Paint();
    mPageDragOutlinePaint.setStrokeWidth(DRAG_OUTLINE_STROKE_WIDTH);
    mPageDragOutlinePaint.setStyle(Paint.Style.STROKE);
    mPageDragOutlinePaint.setColor(DRAG_OUTLINE_COLOR);
    // Dashes of 26 px with gaps of 26 px, the pattern starting 2 px in.
    PathEffect pathEffect = new DashPathEffect(DRAG_OUTLINE_PATH_INTERVAL, DRAG_OUTLINE_PATH_PHASE);
    mPageDragOutlinePaint.setPathEffect(pathEffect);

    // Both outline views take their rounded rectangle from this pager's bounds.
    mPageDragOutlineView = new LaunchablesPageDragOutlineView(getContext());
    mPageDragOutlineView.setup(this);

    mPageFadeDragOutlineView = new LaunchablesPageDragOutlineView(getContext());
    mPageFadeDragOutlineView.setup(this);

    // Every spring starts at rest at 0; animations set the current value and then the end value.
    mScaleSpring = mSpringSystem.createSpring();
    mScaleSpringListener = new LaunchablesScaleSpringListener();
    mScaleSpring.setSpringConfig(SCALE_SPRING_CONFIG)
        .setCurrentValue(0.0).setEndValue(0.0);
    mScaleSpring.addListener(mScaleSpringListener);

    mTranslateDockBarSpring = mSpringSystem.createSpring();
    mTranslateDockBarSpringListener = new DockBarSpringListener();
    mTranslateDockBarSpring.setSpringConfig(SCALE_SPRING_CONFIG)
        .setCurrentValue(0.0).setEndValue(0.0);
    mTranslateDockBarSpring.addListener(mTranslateDockBarSpringListener);

    mPageSwapSpring = mSpringSystem.createSpring();
    // Clamping stops the swap at its end value instead of overshooting.
    mPageSwapSpring.setSpringConfig(PAGE_SWAP_SPRING_CONFIG)
        .setCurrentValue(0.0).setEndValue(0.0).setOvershootClampingEnabled(true);

    mTranslatePageSpring = mSpringSystem.createSpring();
    mTranslatePageSpringListener = new LaunchablesTranslatePageSpringListener();
    mTranslatePageSpring.setSpringConfig(TRANSLATE_PAGE_SPRING_CONFIG)
        .setCurrentValue(0.0).setEndValue(0.0).setOvershootClampingEnabled(true);
    mTranslatePageSpring.addListener(mTranslatePageSpringListener);

    mAndroidThreadUtil = injector.getInstance(AndroidThreadUtil.class);
    mAnimationUtil = injector.getInstance(AnimationUtil.class);
    mIconViewRenderer = injector.getInstance(IconViewRenderer.class);

    // Used by updateLiveWallpaper to read the current wallpaper.
    mWallpaperManager = WallpaperManager.getInstance(getContext());
  }

  /**
   * Recomputes the MANAGE_PAGES margin from the width. With a 1080 px pager and a 40 px normal
   * margin, pageOffset is 40 - 1080 = -1040 and the margin is (int)(-1040 * 0.5) = -520; this
   * negative margin pulls the half-size neighbours into view beside the current page.
   */
  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    int pageOffset = mNormalPageMargin + (-1 * getWidth());
    mScaleSpringLoadedPageMargin = (int) (pageOffset * MANAGE_PAGES_PAGE_SCALE_FACTOR);
  }

  /**
   * A touch-down during the scale animation jumps the spring to rest at 0, so the touch acts on
   * settled pages. Every event also goes to the drag controller before ViewPager decides whether
   * to intercept.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    int motionAction = motionEvent.getActionMasked();
    switch (motionAction) {
      case MotionEvent.ACTION_DOWN:
        // Only a touch-down while the spring is moving cancels it.
        if (mIsScaleAnimating) {
          cancelScaleAnimation();
        }
        break;
    }

    mDragController.onInterceptTouchEvent(motionEvent);
    return super.onInterceptTouchEvent(motionEvent);
  }

  public boolean isManagingPages() {
    return mState == PagerState.MANAGE_PAGES;
  }

  public PagerState getState() {
    return mState;
  }

  /**
   * With animation, only a real change does anything. mState is set first because the scale spring
   * listener reads it as the destination; the pages then switch to cached bitmaps and the spring
   * runs from 0 to 1, and when it settles the listener calls this method again without animation.
   * Without animation the end values are applied at once, and entering NORMAL also commits page
   * reordering and deletions.
   */
  public void setPagerState(final PagerState nextState, boolean shouldAnimate) {
    if (shouldAnimate) {
      if (mState != nextState) {
        mState = nextState;
        // A state change clears the icon selection.
        IconView.clearAllSelected();
        float backgroundAlpha = mState == PagerState.NORMAL ? MANAGE_PAGES_PAGE_BACKGROUND_ALPHA :
              NORMAL_PAGE_BACKGROUND_ALPHA;
        // Draw the pages from cached bitmaps while the scale spring animates them.
        setPageBackgroundAlpha(NORMAL_PAGE_BACKGROUND_ALPHA);
        setUsePageBitmapCache(true);
        setPageBackgroundAlpha(backgroundAlpha);
        // The spring restarts from 0 on each change, so the listener blends from the other state's
        // values towards the new one.
        mScaleSpring.setCurrentValue(0.0);
        mScaleSpring.setEndValue(1.0);
      }
    } else {
      // The non-animated path reapplies the values even when the state is unchanged; the scale
      // listener relies on this when it calls back with mState.
      mState = nextState;
      float scaleFactor;
      float backgroundAlpha;
      switch (mState) {
        case MANAGE_PAGES:
          scaleFactor = MANAGE_PAGES_PAGE_SCALE_FACTOR;
          backgroundAlpha = MANAGE_PAGES_PAGE_BACKGROUND_ALPHA;
          // The dock container moves down by its own height in MANAGE_PAGES and back to 0 in
          // NORMAL.
          setDockContainerTranslationY(mDock.getHeight());
          break;
        case NORMAL:
        default:
          // Writes back the screen numbers that page dragging changed and deletes the items of
          // removed pages.
          updatePageOrderingIfNecessary();
          scaleFactor = NORMAL_PAGE_SCALE_FACTOR;
          backgroundAlpha = NORMAL_PAGE_BACKGROUND_ALPHA;
          setDockContainerTranslationY(0);
          break;
      }
      // Pages draw live again once the scale has settled.
      setUsePageBitmapCache(false);
      scalePages(scaleFactor);
      setPageBackgroundAlpha(backgroundAlpha);
      updatePageMargins();
    }
  }


  // Returns the page that the proposed drag location is on.
  public int getNearestPageIndex(int x, int y) {
    // In MANAGE_PAGES the answer from getNearestPageIndexForSwap is replaced by -1 when y lies
    // outside a band. With a 1600 px page, scaledHeight is 800, minY is (int)(800 * 0.5) = 400 and
    // maxY is 1200. In other states the answer is the current page.
    int currentPage = getCurrentItem();

    int nearestPage = getNearestPageIndexForSwap(x);

    switch (mState) {
      case MANAGE_PAGES:
        if (!mIsSwappingPages) {
          Page page = mPages.get(currentPage);
          View pageView = page.getPageView();
          int scaledHeight = (int) (pageView.getHeight() * MANAGE_PAGES_PAGE_SCALE_FACTOR);
          int minY = (int) (scaledHeight * (1 - MANAGE_PAGES_PAGE_SCALE_FACTOR));
          int maxY = minY + scaledHeight;
          if (y < minY || y > maxY) {
            nearestPage = -1;
          }
        }
        break;
    }

    return nearestPage;
  }

  // Outside of page management this returns the current page.
  public int getNearestPageIndexForSwap(int x) {
    // In MANAGE_PAGES the x axis is split into three slots: the left neighbour, the current page
    // and the right neighbour. A point in a gap, past the ends or on a missing neighbour gives -1,
    // as does any call while pages are swapping.
    int currentPage = getCurrentItem();
    int nearestPage = -1;

    switch (mState) {
      case MANAGE_PAGES:
        if (!mIsSwappingPages) {
          Page page = mPages.get(currentPage);
          View pageView = page.getPageView();
          int scaledWidth = (int) (pageView.getWidth() * MANAGE_PAGES_PAGE_SCALE_FACTOR);
          int scaledMargin = (int) getScaledPageMargin();
          // Slot bounds for a 1080 px page and a 40 px margin: scaledWidth is 540 and scaledMargin
          // 20. The left neighbour covers 0..270 (only its visible half), the current page
          // 290..830 and the right neighbour 850..1390.
          int minX = 0;
          int maxX = (int) (scaledWidth * (1 - MANAGE_PAGES_PAGE_SCALE_FACTOR));
          // The bounds advance even when i is out of range, so the slot positions stay the same
          // whether or not a neighbour exists.
          for (int i = currentPage - 1; i <= currentPage + 1; i++) {
            // Once x is left of a slot it cannot fall in a later one.
            if (x < minX) {
              break;
            }
            if (i >= 0 && i < mPages.size()) {
              if (x >= minX && x <= maxX) {
                nearestPage = i;
                break;
              }
            }
            // The next slot starts one scaled margin after this one and is a full scaled page
            // wide.
            minX = maxX + scaledMargin;
            maxX = minX + scaledWidth;
          }
        }
        // Outside MANAGE_PAGES currentPage is returned unchanged.
        currentPage = nearestPage;
        break;
    }

    return currentPage;
  }


  /**
   * Every page is a shortcuts page; code that switches on the type handles only SHORTCUTS.
   */
  public enum PageType {
    SHORTCUTS,
  }


  /**
   * Starts dragging a whole page in MANAGE_PAGES. The drag outline page is set before
   * beginDragShared, because that method places the drag bitmap from mDragPageIndex.
   */
  public void startPageDrag(int index) {
    // Out-of-range indexes and views not in touch mode start nothing.
    if (index < 0 || index >= mPages.size()) {
      return;
    }

    Page page = mPages.get(index);

    final View child = page.getPageView();
    if (!child.isInTouchMode()) {
      return;
    }

    // If the model lock cannot be taken, no page drag starts.
    if (!mLaunchablesModel.tryLock()) {
      return;
    }

    setDragOutlinePage(index, false);
    final int currentIndex = getCurrentItem();
    // Dragging a direct neighbour of the current page starts with the swap region on that side, so
    // swapPagesIfNecessary waits for the pointer to leave that zone before the next swap.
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

    // For the drag, the dock bar shows the remove-page action and slides out of view;
    // onDropCompleted slides it back.
    mDockBar.setDockAction(DockActionButton.DockAction.REMOVE_PAGE);
    // Running the spring from 1 to 0 moves the dock bar from 0 up to minus its height.
    mTranslateDockBarSpring.setCurrentValue(1);
    mTranslateDockBarSpring.setEndValue(0);

    // Posted so the adapter swaps the page's view for the outline view after the drag has started.
    LaunchablesPager.this.post(new Runnable() {
      @Override
      public void run() {
        mPagerAdapter.notifyDataSetChanged();
      }
    });
  }


  /**
   * Only the internal composite listener may be set here; other listeners are added through
   * addOnPageChangeListener, and the composite forwards events to all of them.
   */
  @Override
  public void setOnPageChangeListener(OnPageChangeListener listener) {
    if (listener != mPageChangeListeners) {
      throw new RuntimeException("Use addOnPageChangeListener instead");
    } else {
      super.setOnPageChangeListener(listener);
    }
  }


  /**
   * Listeners are called in the order they were added; null is rejected.
   */
  public void addOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
    Preconditions.checkNotNull(onPageChangeListener);
    mPageChangeListeners.add(onPageChangeListener);
  }


  public void removeOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
    Preconditions.checkNotNull(onPageChangeListener);
    mPageChangeListeners.remove(onPageChangeListener);
  }


  /**
   * Stored so addToPage can give the listener to views added later; existing page views get it
   * now.
   */
  @Override
  public void setOnLongClickListener(OnLongClickListener l) {
    mLongClickListener = l;
    int N = getPageCount();
    for (int i = 0; i < N; i += 1) {
      getPageByIndex(i).getPageView().setOnLongClickListener(l);
    }
  }


  /**
   * Must run once before load and before any drag. It takes the fragment's views and drag
   * controller and creates the first, empty shortcuts page.
   */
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
    // Drags started here go through the fragment's drag controller, and drop targets are added to
    // and removed from it.
    mDragController = mLaunchables.getDragController();
    // onDragEnter and onDragExit report to this enforcer.
    mDragEnforcer = new DropTarget.DragEnforcer(mLaunchables);
    // A fresh app list, filled by the apps listener.
    mAppInfoList = Lists.newArrayList();

    mAppsPageView = appsPageView;

    // We need to have at least one shortcut page to start off with.
    addNewShortcutsPage(mMaxCountX, mMaxCountY);

    // Shows the panel drawable until a wallpaper change arrives.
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


  /**
   * Entering or leaving the dock changes what getCurrentCellLayout returns, so the hole is
   * recomputed and snapshotted in that layout.
   */
  public void setInDockArea(boolean isIn) {
    mInDockArea = isIn;
    updateEmptyCellForCurrentCellLayout();
  }


  /**
   * Read by onDrop and onDropCompleted to treat the drop as a delete.
   */
  public void setInDeleteArea(boolean isIn) {
    mInDeleteArea = isIn;
  }


  /**
   * The folder's content layout is rebuilt from folderInfo before the open animation starts. The
   * icon is remembered so later edits can redraw it.
   */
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
   * Runs after a drag started by this pager ends. For a page drag it deletes the page when it was
   * dropped on the delete button, then slides the dock bar back. For an item drag it removes the
   * item when it was dropped on the delete button, or on another target while no folder is open
   * and the drag is not over the dock. It then drops empty pages, including the spare page
   * beginDragShared appended, and saves every reflowed item.
   */
  @Override
  public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
    // mInDeleteArea decides whether the dragged page is deleted.
    if (isManagingPages()) {
      if (mInDeleteArea) {
        Page removedPage = getPageByIndex(mDragPageIndex);
        // Pages of other types are not removed.
        if (removedPage.type == PageType.SHORTCUTS) {

          // Item infos of the deleted page are only collected here. They leave the model when
          // updatePageOrderingIfNecessary runs on the return to NORMAL.
          final CellLayout cellLayout = this.getCellLayoutByIndexIgnoreDockAndFolders(mDragPageIndex);
          for (int i = 0; i < cellLayout.getChildCount(); i += 1) {
            final View view = cellLayout.getChildAt(i);
            final ItemInfo tag = (ItemInfo) view.getTag();
            mDeletedPageItemInfoSet.add(tag);
          }

          // The page leaves mPages here; screens on later pages are fixed only on the return to
          // NORMAL.
          mPages.remove(mDragPageIndex);

          // At least one page must remain, so a replacement page is created and shrunk to match
          // the other pages in MANAGE_PAGES.
          if (mPages.isEmpty()) {
            addNewShortcutsPage(mMaxCountX, mMaxCountY);
            Page newPage = mPages.get(0);
            View newPageView = newPage.getPageView();
            ViewHelper.setScaleX(newPageView, MANAGE_PAGES_PAGE_SCALE_FACTOR);
            ViewHelper.setScaleY(newPageView, MANAGE_PAGES_PAGE_SCALE_FACTOR);
          }

          // The adapter drops the deleted page's view.
          mPagerAdapter.notifyDataSetChanged();
        }
        // Cleared so the next drag starts outside the delete area.
        mInDeleteArea = false;
      }

      // Animate the dock bar back
      mTranslateDockBarSpring.setCurrentValue(0);
      // Running the spring from 0 to 1 slides the dock bar back down; when it settles, the app
      // drawer action returns.
      mTranslateDockBarSpring.setEndValue(1);
    } else {
      mDockBar.setDockAction(DockActionButton.DockAction.APP_DRAWER);
      View cell = mDragInfo.cell;

      // On failure the cell is handed back to its layout.
      if (!success) {
        // The drag was cancelled or not dropped on a host.
        if (mDragInfo != null) {
          CellLayout cellLayout = getParentCellLayout(cell);
          cellLayout.onDropChild(cell);
        }
      } else if (mInDeleteArea || (!mFolderView.isOpen() && !mInDockArea && target != this)) {
        // if the item was dropped outside our drop target, or the folder/dock area, remove it
        if (mDragInfo != null) {
          // An application's cell is left alone; only shortcuts and folders are removed from their
          // layout and from the model.
          int type = getItemTypeForCell(cell);
          if (type != 0) {
            // Removing from the parent first also updates or dissolves the open folder when the
            // cell was inside it.
            removeCellFromParent(cell);

            switch (type) {
              case 1:
                ShortcutInfo shortcutInfo = (ShortcutInfo) cell.getTag();
                // Both the model and the pager's list forget the item.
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

          // Views that act as drop targets are unregistered so they stop receiving drags.
          if (cell instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) cell);
          }
        }
      }

      // startDrag hid the cell, so a cancelled drag shows it again.
      if (d.cancelled && cell != null) {
        cell.setVisibility(View.VISIBLE);
      }

      // Ends the item drag: the outline bitmap and the cell info are cleared.
      mDragOutline = null;
      mDragInfo = null;

      // Reset the in delete area flag so that other drag and drop events for non page tiles won't go into this code path
      mInDeleteArea = false;

      // Drops the page beginDragShared appended if it stayed empty, along with any page the move
      // emptied.
      removeEmptyShortcutsPages();

      // Saves and clears every item that reflow moved during this drag.
      updateItemInfoSet(mReorderedItemInfoSet);
    }
  }


  /**
   * Detaches a cell from the nearest CellLayout above it; a cell with no such ancestor is ignored.
   * When the cell sits in the open folder, the shortcut is also taken out of that folder and the
   * folder closes. A folder left with one entry turns back into a plain shortcut in its place;
   * otherwise the folder is saved and its icon redrawn.
   */
  private void removeCellFromParent(View cell) {
    CellLayout layout = getParentCellLayout(cell);
    if (layout != null) {
      // Only the folder content view needs the folder bookkeeping; any other layout just loses the
      // view.
      if (layout == mFolderView.getContentView()) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) cell.getTag();
        FolderInfo folderInfo = (FolderInfo) mFolderIconView.getTag();

        folderInfo.remove(shortcutInfo);
        mFolderView.startCloseFolder(null, true);

        if (folderInfo.getSize() == 1) {
          // we need to convert the folderInfo back to a shortcutInfo
          ShortcutInfo lastShortcutInfo = folderInfo.get(0);
          // The last entry is taken out first so replaceFolderWithShortcut can give it the
          // folder's position.
          folderInfo.remove(lastShortcutInfo);
          replaceFolderWithShortcut(folderInfo, lastShortcutInfo, mFolderIconView);
        } else {
          // The remaining entries are saved and the folder icon is redrawn with them.
          updateFolder(folderInfo);
          mIconViewRenderer.renderFolderIconView(mFolderIconView, folderInfo);
        }
      }
      layout.removeView(cell);
    }
  }


  /**
   * Called by the drag controller when the pointer rests in the left scroll area. An item drag
   * skips to the nearest earlier page with room; a page drag or a plain scroll moves one page.
   * When there is no target (-1), scrollToPage shows the out-of-space message.
   */
  @Override
  public void scrollLeft(boolean isDragging) {
    if (!isHidden() && !mFolderView.isOpen()) {
      int newIndex = -1;
      // The vacancy search applies only to item drags.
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
   * Mirror of scrollLeft, towards higher page indexes.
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
   * For a valid index in MANAGE_PAGES with a page drag in progress, the dragged page is swapped
   * towards the scroll; for item drags the hole moves to the new page. An invalid index shows the
   * out-of-space message instead.
   */
  private void scrollToPage(int newIndex, int scrollDirection) {
    if (newIndex >= 0 && newIndex < mPages.size()) {
      switch (mState) {
        case MANAGE_PAGES:
          // No page swaps happen while a dropped page is travelling back.
          if (mIsTranslatingDragPage) {
            return;
          }
          if (mIsDraggingPage) {
            if (scrollDirection == 1) {
              swapPagesIfNecessary(mDragObject, mDragPageIndex, newIndex + 1);
            } else if (scrollDirection == 0) {
              // From page 0, -1 is passed, and swapPagesIfNecessary ignores it.
              int nearestIndex = (newIndex - 1 >= 0 ? newIndex - 1 : -1);
              swapPagesIfNecessary(mDragObject, mDragPageIndex, nearestIndex);
            }
          }
          break;
        default:
          // Picks the hole on the new page: the centre of the last target cell is snapped to the
          // nearest vacant cell, which becomes mEmptyCell, and the page is snapshotted so later
          // reflow there can be undone.
          CellLayout currentLayout = getCellLayoutByIndex(newIndex);
          currentLayout.cellToCenterPoint(mTargetCell[0], mTargetCell[1], mTempXY);
          currentLayout.findNearestArea(mTempXY[0], mTempXY[1], null, false, mTempXY);
          mEmptyCell[0] = mTempXY[0];
          mEmptyCell[1] = mTempXY[1];
          saveSnapshot(currentLayout);
          break;
      }

      // Scrolls with animation in every state.
      setCurrentItem(newIndex, true);
    } else {
      mLaunchables.showOutOfSpaceMessage();
    }
  }


  /**
   * Called when the drag enters an edge scroll area. It refuses while over the dock or with a
   * folder open, and in portrait when the point is outside the narrowed hit rect. Otherwise it
   * marks the scroll area; for item drags it also undoes reflow on the layout being left, clears
   * the drop layout and highlights the next page, returning true only when that page exists.
   */
  @Override
  public boolean onEnterScrollArea(int x, int y, int scrollDirection) {
    if (mInDockArea || mFolderView.isOpen()) {
      return false;
    }

    // In landscape the scroll area works even outside the hit rect.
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

      // A page drag only needs the flag set, and reports the event as handled.
      if (mIsDraggingPage) {
        return true;
      }

      // The neighbour in the scroll direction, where 0 means left.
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
      // The restore ended the reflow chain, so there is nothing left to revert.
      mLastEmptyCell[0] = mLastEmptyCell[1] = -1;

      // cancel highlighting until the icon is dropped
      setCurrentDropLayout(null);

      // make sure that the next page is valid, we are in the scroll area
      if (nextPageItem >= 0 && nextPageItem < mPages.size()) {
        CellLayout nextPage = getCellLayoutByIndex(nextPageItem);
        // The next page is highlighted but does not become the drop layout until onExitScrollArea.
        setCurrentDragOverlappingLayout(nextPage);
        invalidate();
        handled = true;
      }
    }

    return handled;
  }


  /**
   * Undoes onEnterScrollArea. For item drags, the layout now under the pointer becomes the drop
   * and highlighted layout, and a fresh snapshot is taken so reflow on it can be undone.
   */
  @Override
  public boolean onExitScrollArea() {
    boolean handled = false;
    if (mInScrollArea) {
      invalidate();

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


  /**
   * Runs for every drag the controller starts; in MANAGE_PAGES the drag is a page drag. The
   * orientation stays locked until onDragEnd so the grid does not change size mid-drag.
   */
  @Override
  public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
    mIsDragOccuring = true;

    if (mState == PagerState.MANAGE_PAGES) {
      mIsDraggingPage = true;
    }

    // Starts a fresh set of reflowed items for this drag.
    mReorderedItemInfoSet.clear();

    // Locks the fragment's activity; onDragEnd unlocks it after
    // RESTORE_SCREEN_ORIENTATION_DELAY_MS.
    mLaunchablesUiUtil.lockScreenOrientation(mLaunchables.getActivity());
  }


  @Override
  public void onDragEnd() {
    mIsDragOccuring = false;
    mIsDraggingPage = false;
    // The dock bar is put back directly, whatever the spring last set.
    ViewHelper.setTranslationY(mDockBar, 0);

    mLaunchablesUiUtil.unlockScreenOrientation(
        mLaunchables.getActivity(), RESTORE_SCREEN_ORIENTATION_DELAY_MS);
  }


  @Override
  public boolean isDropEnabled() {
    return true;
  }


  /**
   * Places a dropped item. Drops over the delete button go to the dock bar. Page drags are
   * finished by onDragExit and onDropCompleted instead. For item drags the drop layout is
   * mDropToLayout, captured in onDragExit.
   */
  @Override
  public void onDrop(DragObject d) {
    // The dock bar handles the drop as if it had landed on its delete button.
    if (mInDeleteArea) {
      mDockBar.simulateDrop(d);
    } else if (!isManagingPages()) {
      final CellLayout dropTargetLayout = mDropToLayout;
      // Drags from other sources have no mDragInfo and are not placed here.
      if (mDragInfo != null) {
        View cell = mDragInfo.cell;
        // 0 is an application, 1 a shortcut, 2 a folder
        int itemType = getItemTypeForCell(cell);
        // Any type other than an application has a cell of its own that can move.
        boolean isNotApplication = itemType != 0;
        // A simulated drop keeps the item's original page and skips recomputing the target.
        boolean simulatedDrop = d.simulated;
        boolean foundCell = false;
        // Without a drop layout nothing is placed, but the cell is still handed back and animated
        // below.
        if (dropTargetLayout != null) {
          int page;
          // A real drop with a found target cell takes the drop layout's index, which is
          // DOCK_PAGE_INDEX or FOLDER_PAGE_INDEX for the dock and the folder.
          if (!simulatedDrop && mTargetCell[0] >= 0) {
            page = getIndexOfCellLayout(dropTargetLayout);
          } else {
            page = mDragInfo.page;
          }
          // Moving between layouts means the cell is re-parented below.
          boolean hasMovedLayouts = getParentCellLayout(cell) != dropTargetLayout;
          if (!simulatedDrop) {
            mDragViewVisualCenter = getDragViewVisualCenter(d.x, d.y, d.xOffset, d.yOffset,
                d.dragView, mDragViewVisualCenter);
            // The drag centre is converted into the drop layout's coordinates before cells are
            // looked up.
            if (dropTargetLayout != null) {
              mapPointFromSelfToChild(dropTargetLayout, mDragViewVisualCenter, null);
            }
            mTargetCell = findNearestArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], dropTargetLayout, mTargetCell);
            if (mLaunchables.isFoldersEnabled()) {
              // mDragCell is the cell under the drag centre, and its distance decides whether a
              // folder is made or joined. Both helpers need the on-drop flags set by onDragExit.
              // When either handles the drop, it has already updated the model and started the
              // animation, so this method stops.
              mDragCell = findNearestAreaIgnoreOccupied((int) mDragViewVisualCenter[0],
                  (int) mDragViewVisualCenter[1], dropTargetLayout, mDragCell);
              float dragCellDistance = dropTargetLayout.getDistanceFromCell(
                  mDragViewVisualCenter[0], mDragViewVisualCenter[1], mDragCell);
              long container = getCurrentContainer();
              // The folder helpers are skipped while the drag is in a scroll area.
              if (mDragCell[0] != mLastReorderX && mDragCell[1] != mLastReorderY) {
                realTimeReorder(mEmptyCell, mDragCell);
              }
              if ((!mInScrollArea && createFolderIfNeeded(container, dropTargetLayout, mDragCell,
                  dragCellDistance, d, null))
                  || (!mInScrollArea && addToExistingFolderIfNeeded(dropTargetLayout, mDragCell,
                  dragCellDistance, d))) {
                return;
              }
            }
            // createArea with the DROP event settles the item's cell; a negative coordinate means
            // the layout had no room.
            int[] resultSpan = new int[2];
            mTargetCell = dropTargetLayout.createArea((int) mDragViewVisualCenter[0],
                (int) mDragViewVisualCenter[1], cell, mTargetCell, resultSpan,
                CellLayout.DragDropEvent.DROP);
            // Both coordinates must be non-negative for the drop to count.
            foundCell = mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
          }
          if (foundCell) {
            long container = getCurrentContainer();
            // Applications are never re-parented; a new shortcut view is created for them below.
            if (hasMovedLayouts && isNotApplication) {
              removeCellFromParent(cell);
              addToPage(cell, container, page, mTargetCell[0], mTargetCell[1]);
            }
            // Finishes any reflow still pending towards the final cell, so the hole ends where the
            // item lands.
            if (mTargetCell[0] != mLastReorderX && mTargetCell[1] != mLastReorderY) {
              realTimeReorder(mEmptyCell, mTargetCell);
            }
            if (isNotApplication) {
              ItemInfo itemInfo =
                  (ItemInfo) cell.getTag();
              // Writes the new location into the item so the model update saves it.
              itemInfo.container = container;
              itemInfo.screen = page;
              itemInfo.cellX = mTargetCell[0];
              itemInfo.cellY = mTargetCell[1];
              switch (itemType) {
                case 1: {
                  ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
                  mIconViewRenderer.renderShortcutIconView((IconView) cell, shortcutInfo);
                  mLaunchablesModel.updateShortcut(shortcutInfo);
                  // In an open folder the cell also sets the entry's order. The index is cellX +
                  // cellY * countX, capped at the last entry: with four columns, cell (1,2) gives
                  // 9, which in a six-entry folder becomes 5.
                  if (mFolderView.isOpen()) {
                    FolderInfo folderInfo = mFolderView.getFolderInfo();
                    int newIndex = Math.min(
                        itemInfo.cellX + itemInfo.cellY * mFolderView.getContentView().getCountX(),
                        folderInfo.contents.size() - 1);
                    // Saves the new order and redraws the folder icon.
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
              // The application stays in the app list. A new shortcut is created for it, stored in
              // the model and shown in the current drop layout at the target cell.
              ShortcutInfo shortcutInfo =
                  mLaunchablesModel.newShortcutFromApplicationInfo(applicationInfo);
              shortcutInfo.cellX = mTargetCell[0];
              shortcutInfo.cellY = mTargetCell[1];
              shortcutInfo.container = container;
              shortcutInfo.screen = page;
              // The new shortcut joins the pager's list before the model stores it.
              mShortcutInfoList.add(shortcutInfo);
              mLaunchablesModel.addShortcut(shortcutInfo, false);
              cell = addShortcutIconView(container, page, getCurrentCellLayout(), shortcutInfo,
                  mTargetCell[0], mTargetCell[1]);
            }
            // The view's layout params are locked to the chosen cell.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            lp.cellX = mTargetCell[0];
            lp.cellY = mTargetCell[1];
            lp.isLockedToGrid = true;
            // The id is derived from the container, the drag's original page and the target cell.
            cell.setId(LaunchablesModel.getCellLayoutChildId(container, mDragInfo.page,
                mTargetCell[0], mTargetCell[1]));
          } else {
            // Without room the target falls back to the cell the view already holds, so the
            // animation returns it there.
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cell.getLayoutParams();
            mTargetCell[0] = lp.cellX;
            mTargetCell[1] = lp.cellY;
          }
        }
        // The parent marks the cells the view covers as occupied again.
        if (isNotApplication) {
          CellLayout parent = (CellLayout) cell.getParent();
          parent.markCellsAsOccupiedForView(cell);
        }
        // Runs when the drag view has finished animating into place.
        Runnable onCompleteRunnable = new Runnable() {
          @Override
          public void run() {
            mAnimatingViewsIntoPlace = false;
            if (dropTargetLayout != null) {
              dropTargetLayout.requestLayout();
            }
          }
        };
        mAnimatingViewsIntoPlace = true;
        // The drop animates only once the drag view has drawn. When no cell was found, pageOffset
        // is the distance from the current page to the item's own page: 2 when the item sits on
        // page 2 and page 0 is shown.
        if (d.dragView.hasDrawn()) {
          d.dragViewCleanupPostAnimationType =
              DragController.EndDragAnimationType.IMMEDIATE_WITH_ANIMATION;
          // Page of the cell's current parent; -1 when that layout is not a page.
          int cellPageIndex = getIndexOfCellLayout((CellLayout) mDragInfo.cell.getParent());
          int pageOffset = 0;
          if (cellPageIndex >= 0 && !foundCell) {
            pageOffset = cellPageIndex - getCurrentItem();
          }
          mLaunchables.getDragLayer().animateViewIntoPosition(d.dragView, cell, cell, pageOffset,
              -1, onCompleteRunnable, this);
        } else {
          // With nothing drawn yet, the drag view is removed at once and the cell shown.
          d.dragViewCleanupPostAnimationType =
              DragController.EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION;
          cell.setVisibility(VISIBLE);
        }
        // The layout is told its child was dropped.
        if (isNotApplication) {
          CellLayout parent = (CellLayout) cell.getParent();
          parent.onDropChild(cell);
        }
        // An application that found no room makes the fragment return to hidden.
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


  /**
   * Switches the shortcuts pages between drawing live and drawing from the shared bitmaps. Only
   * the current page and its two neighbours get a bitmap. The slot is i - selected + 1, so the
   * left neighbour uses 0, the current page 1 and the right neighbour 2. Every page view is cast
   * to ShortcutsPageView, the type of the inflated shortcuts page.
   */
  private void setUsePageBitmapCache(boolean useCache) {
    // The wallpaper view is hidden while the pages switch mode and shown again at the end.
    ViewHelper.setVisibility(mWallpaperView, INVISIBLE);

    // The neighbours are the pages just before and after the current item.
    int selectedPosition = getCurrentItem();
    int minPos = selectedPosition - 1;
    int maxPos = selectedPosition + 1;
    for (int i = 0; i < getPageCount(); i++) {
      Bitmap bitmap = null;
      Page page = mPages.get(i);

      if (useCache && minPos <= i && i <= maxPos) {
        // Ring buffer of bitmaps for the current page and its neighbours
        int pos = (i - selectedPosition + 1) % PAGE_BITMAP_CACHE_SIZE;
        bitmap = PAGE_BITMAP_CACHE[pos];

        if (bitmap == null) {
          View v = page.getPageView();
          int w = v.getWidth();
          int h = v.getHeight();
          // A bitmap is created at the page's current size on first use and kept for later
          // animations.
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
   * In MANAGE_PAGES, the x at which a page's drag bitmap is centred: half the page width plus one
   * scaled page-and-margin step per page away from the current one. With 1080 px pages and a 40 px
   * margin, the current page gives 540 and the next one 540 + (540 + 20) = 1100. In other states
   * it is 0.
   */
  private int getDragViewPageOffsetX(int pageIndex) {
    int currentVisibleScreen = 0;
    if (mState == PagerState.MANAGE_PAGES) {
      currentVisibleScreen = getCurrentItem();
      int scaledX = (int)(MANAGE_PAGES_PAGE_SCALE_FACTOR
          * mPages.get(currentVisibleScreen).getPageView().getWidth());
      int scaledPadding = (int) (MANAGE_PAGES_PAGE_SCALE_FACTOR * mNormalPageMargin);
      int screenIndexDiff = pageIndex - currentVisibleScreen;
      return scaledX + screenIndexDiff * (scaledX + scaledPadding);
    }
    return 0;
  }


  /**
   * Drop x for a dragged page's view: the page offset less a quarter of the outline view's width,
   * which is 270 px for a 1080 px outline.
   */
  private int getDragOutlineDropX(int x) {
    int scaledX = (int)(0.25 * mPageDragOutlineView.getWidth());
    return getDragViewPageOffsetX(x) - scaledX;
  }


  /**
   * Start x of the fading outline at a swap destination: the page offset less half the outline
   * view's width.
   */
  private int getFadeInOutlineX(int x) {
    int scaledX = (int)(0.25 * mPageDragOutlineView.getWidth());
    return getDragViewPageOffsetX(x) - 2 * scaledX;
  }


  /**
   * A quarter of the outline view's height, for example 400 px for a 1600 px view.
   */
  private int getDragOutlineDropY(int y) {
    return (int)(0.5 * (0.5f * mPageDragOutlineView.getHeight()));
  }


  /**
   * Page margin at half scale, 20 px for a 40 px margin.
   */
  private float getScaledPageMargin() {
    return MANAGE_PAGES_PAGE_SCALE_FACTOR * mNormalPageMargin;
  }


  /**
   * Jumps the scale spring to rest at 0 and clears the flag directly, so onInterceptTouchEvent can
   * stop an animation part-way.
   */
  private void cancelScaleAnimation() {
    mScaleSpring.setCurrentValue(0).setEndValue(0).setAtRest();
    mIsScaleAnimating = false;
  }


  /**
   * Stops any running swap so swapPagesWithAnimation can start a new one from 0.
   */
  private void cancelPageSwapAnimation() {
    mPageSwapSpring.setCurrentValue(0).setEndValue(0).setAtRest();
  }


  /**
   * Sends a dropped page's drag view back to its slot: the listener records the start and end
   * positions, then the spring runs from 0 to 1. With animate false the spring is set to rest at 0
   * and the view is not moved; onDragExit does this when the page was dropped on the delete
   * button.
   */
  private void startDragViewTranslation(DragObject dragObject, int dragPage, boolean animate) {
    mTranslatePageSpringListener.setup(dragObject, dragPage);
    mTranslatePageSpring.setCurrentValue(0);
    mTranslatePageSpring.setEndValue(animate ? 1.0 : 0.0);
    if (!animate) {
      mTranslatePageSpring.setAtRest();
    }
  }


  /**
   * Clears every dragged flag so the adapter puts the real page views back in their slots.
   */
  private void showAllPages() {
    for (Page page : mPages) {
      page.setIsBeingDragged(false);
    }

    mPagerAdapter.notifyDataSetChanged();
  }


  /**
   * Applies the same scale to every page view and notifies the adapter.
   */
  private void scalePages(float scale) {
    mPageScaleFactor = scale;
    for (Page page : mPages) {
      View pageView = page.getPageView();
      ViewHelper.setScaleX(pageView, mPageScaleFactor);
      ViewHelper.setScaleY(pageView, mPageScaleFactor);
    }
    mPagerAdapter.notifyDataSetChanged();
  }


  /**
   * Sets each page's backdrop alpha, and four times that on the wallpaper overlay, so 0.2 gives
   * 0.8.
   */
  private void setPageBackgroundAlpha(float alpha) {
    for (int i = 0; i < getPageCount(); i++) {
      Page page = mPages.get(i);
      ShortcutsPageView shortcutsPageView = (ShortcutsPageView) page.getPageView();
      shortcutsPageView.setBackgroundAlpha(alpha);
    }
    mWallpaperView.setOverlayAlpha(alpha * 4f);
  }


  /**
   * MANAGE_PAGES uses the negative margin from onLayout; NORMAL uses the resource margin.
   */
  private void updatePageMargins() {
    switch (mState) {
      case MANAGE_PAGES:
        setPageMargin(mScaleSpringLoadedPageMargin);
        break;

      case NORMAL:
        setPageMargin(mNormalPageMargin);
        break;
      default:
        // HIDDEN has no margin of its own.
        throw new RuntimeException("Invalid Pager State - " + mState);
    }
  }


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
    if (mLaunchablesModel.tryLock()) {
      for (int i = 0; i < mPages.size(); i++) {
        Page page = getPageByIndex(i);
        if (page.type == PageType.SHORTCUTS) {
          CellLayout cellLayout = getCellLayoutByIndexIgnoreDockAndFolders(i);
          for (int childIndex = 0; childIndex < cellLayout.getChildCount(); ++childIndex) {
            View child = cellLayout.getChildAt(childIndex);
            ItemInfo itemInfo =
                (ItemInfo) child.getTag();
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
    boolean hasReorderAlarmFinished = (mReorderAlarm == null ||
        mReorderAlarm.isDone() || mReorderAlarm.isCancelled());
    boolean shouldReorder = (mDragMode == DragMode.NONE || mDragMode == DragMode.REORDER) &&
        (mLastReorderX != mTargetCell[0] || mLastReorderY != mTargetCell[1]);
    boolean shouldReorderDueToFolder = (mDragMode == DragMode.CREATE_FOLDER || mDragMode == DragMode.ADD_TO_FOLDER) &&
        mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1 &&
        !isCellInRange(mTargetCell, mLastEmptyCell, mEmptyCell);
    return hasReorderAlarmFinished && (shouldReorder || shouldReorderDueToFolder);
  }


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


    private void scheduleReorder() {
        if (!shouldReorder()) {
            return;
        }
        if (mReorderTask == null) {
            mReorderTask = new Runnable() {
                @Override
                public void run() {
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
                REORDER_TIMEOUT, TimeUnit.MILLISECONDS);
    }


    @Override
    public void onDragOver(DragObject d) {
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

                mLaunchables.getDragLayer().getLocationOnScreen(mTempXY);
                x += mTempXY[0];
                y += mTempXY[1];
                mDockBar.targetDeleteButtonToScreenLocation(x, y);
                boolean inGravityArea = mDockBar.isScreenLocationInGravityArea(x, y);
                boolean attached = d.dragView.isAttached();

                if (inGravityArea && !attached) {
                    mDockBar.getDeleteButtonIconCenterOnScreen(mTempXY);
                    int iconCenterX = mTempXY[0];
                    int iconCenterY = mTempXY[1] - halfHeight;
                    mLaunchables.getDragLayer().getLocationOnScreen(mTempXY);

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
                mDragViewVisualCenter = getDragViewVisualCenter(d.x, d.y, d.xOffset, d.yOffset, d.dragView, mDragViewVisualCenter);
                mapPointFromSelfToChild(mDragTargetLayout, mDragViewVisualCenter, null);

                if (!mIsDraggingPage) {

                    mTargetCell = findNearestArea(
                            (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], mDragTargetLayout, mTargetCell);

                    if (mLaunchables.isFoldersEnabled()) {
                        mDragCell = findNearestAreaIgnoreOccupied(
                                        (int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1], mDragTargetLayout, mDragCell);
                        setCurrentDropOverCell(mDragCell[0], mDragCell[1]);

                        float targetCellDistance = mDragTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0], mDragViewVisualCenter[1], mDragCell);

                        final View dragOverView = mDragTargetLayout.getChildAt(mDragCell[0], mDragCell[1]);
                        // This gives us feedback on what will happen when we drop, as well as confirmation that the thing we are
                        // dragging is in fact draggable to this mDragTargetLayout
                        manageFolderFeedback((ItemInfo) d.dragInfo, d.dragView, mDragTargetLayout, mDragCell, targetCellDistance, dragOverView);
                    }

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
                if (mReorderAlarm != null) {
                    mReorderAlarm.cancel(false);
                }
                mDropToLayout = mDragTargetLayout;

                if (mDragTargetLayout != null && !d.dragComplete) {
                    // Only restore the snapshot when the drag did not complete.
                    restoreSnapshot( mDragTargetLayout);
                }
                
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

                    if (shouldCreateFolder((ItemInfo) d.dragInfo, dropTargetLayout, mTargetCell, distance, true)) {
                        return true;
                    } else { // If we can't create a folder, check to see if we can add it to an existing one
                        if (shouldAddToExistingFolder(d.dragInfo, dropTargetLayout, mTargetCell, distance)) {
                            return true;
                        }

                        // Don't accept the drop if there's no room for the item
                        final int[] result = mTempXY;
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
        if (newIndex > -1 && newIndex != currentPageIndex) {
            int modeOffset = getWidth();
            Resources res = getResources();
            int scrollZone = res.getDimensionPixelSize(R.dimen.scroll_zone);
            int dragWidth = (int) (modeOffset * PAGE_SWAP_ZONE_SCREEN_RATIO);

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

            if (swappedPageIndex < pageIndex - 1 && isInLeftScrollZone) {
                swappedPageIndex = shiftPagesLeft(swappedPageIndex, pageIndex);
                mSwapDirection = SwapDirection.LEFT;
                mSwapRegionLocation = SwapRegionLocation.LEFT;
            } else if (swappedPageIndex > pageIndex + 1 && isInRightScrollZone) {
                swappedPageIndex = shiftPagesRight(swappedPageIndex, pageIndex);
                mSwapRegionLocation = SwapRegionLocation.RIGHT;
                mSwapDirection = SwapDirection.RIGHT;
            }

            if (isInLeftScrollZone || isInRightScrollZone) {
                // Since we've changed the views in the pager, they will need to be relaid out.
                mDragPageIndex = swappedPageIndex;
                mPagerAdapter.notifyDataSetChanged();
            }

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


    private void replaceFolderWithShortcut(FolderInfo f, ShortcutInfo si, IconView view) {
        CellLayout cellLayout = getCellLayoutByIndex(f.screen);
        cellLayout.removeView(view);
        if (view instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) view);
        }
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



    private boolean shouldCreateFolder(ItemInfo dragItem, CellLayout layout,
            int[] targetCell, float distance, boolean considerTimeout) {
        if (distance > mMaxDistanceForFolderCreation) {
            return false;
        }
        if (mFolderView.isOpen()) {
            return false;
        }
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
        if (!shouldCreateFolder((ItemInfo) d.dragInfo, layout, targetCell,
                distance, true)) {
            return false;
        }

        View dropOverView = layout.getChildAt(targetCell[0], targetCell[1]);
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
        FolderInfo folderInfo = new FolderInfo(mMaxCountX * mMaxCountY);
        folderInfo.add(destInfo);
        folderInfo.add(droppedInfo);
        folderInfo.title = getContext().getText(R.string.folder_name);
        folderInfo.container = currentContainer;
        folderInfo.screen = page;
        folderInfo.cellX = targetCell[0];
        folderInfo.cellY = targetCell[1];
        mShortcutInfoList.add(folderInfo);
        mLaunchablesModel.addFolder(folderInfo, false);

        // Update the destInfo
        destInfo.container = folderInfo.id;
        // Entries inside a folder take screen FOLDER_PAGE_INDEX, the index getIndexOfCellLayout
        // returns for the folder content view. They take -1, -1 because they hold no grid cell.
        destInfo.screen = FOLDER_PAGE_INDEX;
        destInfo.cellX = -1;
        destInfo.cellY = -1;
        mLaunchablesModel.updateShortcut(destInfo);

        // Update the droppedInfo
        droppedInfo.container = folderInfo.id;
        droppedInfo.screen = FOLDER_PAGE_INDEX;
        droppedInfo.cellX = -1;
        droppedInfo.cellY = -1;
        mLaunchablesModel.updateShortcut(droppedInfo);

        // Add the folder icon, hidden until the drop animation ends
        final View folderIconView = addFolderIconView(currentContainer, page, layout, folderInfo, targetCell[0],
                targetCell[1]);
        folderIconView.setVisibility(View.INVISIBLE);

        IconView destInfoView = (IconView) destView;
        destInfoView.setDisplayType(IconView.DisplayType.FOLDER, true);
        destInfoView.setText(folderInfo.title);

        int itemType = getItemTypeForCell(sourceView);
        if (itemType != 0) {
            // Item type 0 keeps its source cell
            removeCellFromParent(sourceView);
        }

        if (d.dragView != null) {
            final Runnable onCompleteRunnableForFolderCreationAnimation = new Runnable() {
                @Override
                public void run() {
                    mAnimatingViewsIntoPlace = false;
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

        // Nothing to animate: finish the folder creation at once.
        d.dragViewCleanupPostAnimationType = DragController.EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION;
        folderIconView.setVisibility(View.VISIBLE);
        removeCellFromParent(destView);
        mAnimatingViewsIntoPlace = false;
        if (layout != null) {
            layout.requestLayout();
        }
        return true;
    }


    private long getCurrentContainer() {
        return mFolderView.isOpen() ? mFolderView.getFolderInfo().id :
            mInDockArea ? -101L :
                -100L;
    }


    private void manageFolderFeedback(ItemInfo dragItem, DragView dragView,
            CellLayout layout, int[] targetCell, float distance, View overView) {

        boolean willCreateUserFolder = shouldCreateFolder(dragItem, layout, targetCell, distance, false);

        if ((mDragMode == DragMode.NONE || mDragMode == DragMode.CREATE_FOLDER) && willCreateUserFolder
                && (mFolderCreationAlarm == null || mFolderCreationAlarm.isDone()
                        || mFolderCreationAlarm.isCancelled())) {
            // Show the folder feedback after hovering over the icon for 150 ms
            if (mFolderCreationTask != null
                    && (targetCell[0] != mFolderCreationTask.mCellX || targetCell[1] != mFolderCreationTask.mCellY)) {
                cleanupFolderCreation();
            }
            mFolderCreationTask = new FolderCreationTask(layout, dragView, targetCell[0], targetCell[1]);
            mFolderCreationAlarm = mUiExecutorService.schedule(
                mFolderCreationTask, FOLDER_CREATION_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        else {

            boolean willAddToFolder = shouldAddToExistingFolder(dragItem, layout, targetCell, distance);

            if (willAddToFolder && mDragMode == DragMode.NONE) {
                // Indicate that the add to folder operation is valid
                mDragOverFolderIcon = (IconView) overView;
                mDragOverFolderIcon.onDragEnter(dragItem);
                ViewHelper.setAlpha(dragView, FOLDER_DRAG_OVER_ALPHA);
                setDragMode(DragMode.ADD_TO_FOLDER);
            }
            else {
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
        droppedInfo.screen = FOLDER_PAGE_INDEX;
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
            d.dragViewCleanupPostAnimationType = DragController.EndDragAnimationType.IMMEDIATE_WITHOUT_ANIMATION;
        }

        return true;
    }


    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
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
        return index == DOCK_PAGE_INDEX
            || index == FOLDER_PAGE_INDEX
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
        // DOCK_PAGE_INDEX maps to the dock's layout. FOLDER_PAGE_INDEX gives null, since the folder
        // content view is reached only through the open folder.
        return index == DOCK_PAGE_INDEX ? mDock.getCellLayout() :
                index == FOLDER_PAGE_INDEX ? null : getCellLayoutByIndexIgnoreDockAndFolders(index);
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
            return DOCK_PAGE_INDEX;
        }
        // Both the dock and the folder are checked before the pages, so their layouts always get
        // the DOCK_PAGE_INDEX and FOLDER_PAGE_INDEX indexes.
        if (target == mFolderView.getContentView()) {
            return FOLDER_PAGE_INDEX;
        }

        int i = 0;
        for (Page page : mPages) {
            CellLayout cell = getCellLayoutOnPageIgnoreDockAndFolders(page);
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
        return mFolderView.isOpen() ? mFolderView.getContentView() :
            mInDockArea ? mDock.getCellLayout() :
                getCellLayoutOnPageIgnoreDockAndFolders(page);
    }


    private CellLayout getCellLayoutOnPageIgnoreDockAndFolders(Page page) {
        CellLayout layout = null;
        if (page != null) {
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

        if (mPages.size() > 0) {
            CellLayout.CellInfo cellInfo = getCurrentCellLayout().getTag();
            if (cellInfo != null && cellInfo.cell != null) {
                rv = cellInfo.cell;
            }
        }

        return rv;
    }


    private void updateItemInfoSet(Set<ItemInfo> items) {
        mLaunchablesModel.batchUpdateItems(items);
        items.clear();
    }


    private void deleteItemInfoSet(Set<ItemInfo> items) {
        mLaunchablesModel.batchRemoveItems(items);
        items.clear();
    }


    private void addShortcut(ItemInfo item) {
        mShortcutInfoList.add(item);

        View view = addShortcutToPager((ShortcutInfo) item);
        FadeViewDelegate fader = new FadeViewDelegate(getContext(), view);
        fader.setAlpha(0.0f);
        fader.fadeIn();

        mPagerAdapter.notifyDataSetChanged();
    }


    private void removeShortcut(ItemInfo item) {
        List<ItemInfo> items = Lists.newArrayList(item);
        removeShortcuts(items);
    }


    private void updateShortcut(ItemInfo item) {
        updateShortcutOnPager((ShortcutInfo) item);
        mPagerAdapter.notifyDataSetChanged();
    }


    private void removeShortcuts(List<? extends ItemInfo> items) {
        if (!items.isEmpty()) {
            // sort into id order
            Comparator<ItemInfo> comparator =
                    new Comparator<ItemInfo>() {
                @Override
                public int compare(ItemInfo lhs,
                        ItemInfo rhs) {
                    return (int) (lhs.id - rhs.id);
                }
            };
            Collections.sort(mShortcutInfoList, comparator);

            for (ItemInfo item : items) {
                int pos = Collections.binarySearch(mShortcutInfoList, item, comparator);
                if (pos > -1) {
                    ItemInfo removedItem = mShortcutInfoList.remove(pos);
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


  private void removeFolder(FolderInfo folder) {
    mShortcutInfoList.remove(folder);
    removeFolderFromPager(folder);
    mPagerAdapter.notifyDataSetChanged();
  }


  private void updateFolder(FolderInfo folder) {
    updateFolderOnPager(folder);
    mPagerAdapter.notifyDataSetChanged();
  }


  public View getViewForTag(Object tag) {
    for (Page page : mPages) {
      if (page.type == PageType.SHORTCUTS) {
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
    if (mLaunchables.isAdded()) {
      mIsLoadingApps = true;
      mIsLoadingShortcuts = true;
      mAppsListener = new LaunchablesModel.AppsListener() {
        InternalAppsBuilder internalApplicationBuilder =  FbInjector.get(getContext()).getInstance(InternalAppsBuilder.class);

        private List<ApplicationInfo> mCustomAtEndAppInfoList = ImmutableList.of(internalApplicationBuilder.buildMoreAppInfo());

        @Override public void onLoadAllApplications(List<ApplicationInfo> infos) {
          setLoadingApps(false);
          mAppInfoList.clear();
          mAppInfoList.addAll(infos);
          mAppInfoList.addAll(mCustomAtEndAppInfoList);
          buildAppsPage(mAppInfoList);
        }

        @Override public void onAppsAdded(ArrayList<ApplicationInfo> updatedApps) {
          // Work on a sublist that doesn't include the items added at the end.
          insertInOrder(updatedApps,
              mAppInfoList.subList(0, Math.max(0,
                  mAppInfoList.size() - mCustomAtEndAppInfoList.size())));
          buildAppsPage(mAppInfoList);
        }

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

        @Override public void onLoadShortcuts(List<ItemInfo> shortcuts) {
          mAndroidThreadUtil.assertOnUiThread();
          setLoadingShortcuts(false);
          mShortcutInfoList = shortcuts;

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

        @Override public void onShortcutsRemoved(List<? extends ItemInfo> shortcutInfos) {
          mAndroidThreadUtil.assertOnUiThread();
          removeShortcuts(shortcutInfos);
          removeEmptyShortcutsPages();
        }

        @Override public void onFoldersChanged(List<FolderInfo> folderInfos) {
          mAndroidThreadUtil.assertOnUiThread();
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
    boolean isDifferent = info != null ^ mWallpaperInfo != null;
    if (isDifferent) {
      mWallpaperListener.onWallpaperChanged(info, mWallpaperManager.getDrawable());
    }
    mWallpaperInfo = info;
    return isDifferent;
  }


  public void finish() {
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
      index++;
      ComponentName cmp = app.intent.getComponent();
      if (cmp.compareTo(otherCmp) == 0) {
        return index;
      }
    }
    return -1;
  }


  private int getItemTypeForCell(View cell) {
    ItemInfo info = (ItemInfo)cell.getTag();
    return info.itemType;
  }


  private Bitmap createDragBitmap(View v, Canvas canvas) {
    int w = v.getWidth();
    int h = v.getHeight();

    if (isManagingPages()) {
      // Pages are dragged at half size while managing pages.
      canvas.scale(MANAGE_PAGES_PAGE_SCALE_FACTOR, MANAGE_PAGES_PAGE_SCALE_FACTOR);
      w *= MANAGE_PAGES_PAGE_SCALE_FACTOR;
      h *= MANAGE_PAGES_PAGE_SCALE_FACTOR;
    }

    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    canvas.setBitmap(b);

    drawDragView(v, canvas);

    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      canvas.setBitmap(null);
    }
    return b;
  }


  private void drawDragView(View v, Canvas destCanvas) {
    boolean iconOnly = !isManagingPages() && (v instanceof IconView &&
        ((ItemInfo)v.getTag()).container != -101L);
    if (iconOnly) setTextViewVisibility(v, View.INVISIBLE);
    destCanvas.save();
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
    if (v.isInTouchMode() && mLaunchablesModel.tryLock()) {
      int itemType = getItemTypeForCell(v);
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
        dragLayerX = Math.round(mTempXY[0] - (bmpWidth - (ViewHelper.getScaleX(v) * v.getWidth())) / 2);
        dragLayerY = Math.round((mTempXY[1] - (bmpHeight - (ViewHelper.getScaleY(v) * v.getHeight())) / 2));

        if (v instanceof IconView) {
          IconView iv = (IconView) v;
          iv.getIconSize(mTempXY);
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
    b.recycle();

    if (!isManagingPages()) {
      addNewShortcutsPage(mMaxCountX, mMaxCountY);
    }
  }


  private int getPageWithVacantArea() {
    return getPageWithVacantAreaStartingWith(getCurrentItem());
  }


  private int getNextPageWithVacantArea() {
    return getPageWithVacantAreaStartingWith(getCurrentItem() + 1);
  }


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
    while (parent instanceof View && parent != mFolderView && parent != mDock && parent != this) {
      View currView = (View)parent;
      dy += ViewHelper.getY(currView);
      parent = currView.getParent();
    }

    xy[0] -= dx;
    xy[1] -= dy;
    cachedInverseMatrix.mapPoints(xy);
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
              "pageIndex (%d) is not part of container (%d)", pageIndex, container));
    }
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

    cellLayout.cellToCenterPoint(mTargetCell[0], mTargetCell[1], mTempXY);
    cellLayout.findNearestArea(mTempXY[0], mTempXY[1], null, false, mTempXY);
    mEmptyCell[0] = mTempXY[0];
    mEmptyCell[1] = mTempXY[1];
    saveSnapshot(cellLayout);
  }


  private static final boolean readingOrderGreaterThan(int[] v1, int[] v2) {
    if (v1[1] > v2[1] || (v1[1] == v2[1] && v1[0] > v2[0])) {
      return true;
    } else {
      return false;
    }
  }


  private List<CellLayout.CellInfo> generateMoves(int[] empty, int[] target, CellLayout cellLayout) {
    mTempMoves.clear();
    if (readingOrderGreaterThan(target, empty)) {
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


  private void realTimeReorder(int[] empty, int[] target) {
    if (empty[0] < 0 || empty[1] < 0 || target[0] < 0 || target[1] < 0) {
      return;
    }
    if (empty[0] == target[0] && empty[1] == target[1]) {
      return;
    }

    mMoves.clear();
    mTempXY[0] = empty[0];
    mTempXY[1] = empty[1];

    // Reflow items in reading order from the current empty position
    // to the target cell position.
    CellLayout cellLayout = getCurrentCellLayout();
    boolean onlyRevert = false;
    if (mDragMode == DragMode.ADD_TO_FOLDER || mDragMode == DragMode.CREATE_FOLDER ||
        mAddToExistingFolderOnDrop || mCreateFolderOnDrop) {
      onlyRevert = true;
    }

    if (!onlyRevert) {
      mMoves.addAll(generateMoves(empty, target, cellLayout));
    }

    if (mMoves.isEmpty()) {
      if (mLastEmptyCell[0] != -1 && mLastEmptyCell[1] != -1) {
        // No pending moves: move items back towards the last empty cell
        // and forget it.
        mMoves.addAll(generateMoves(mTempXY, mLastEmptyCell, cellLayout));
        mLastEmptyCell[0] = -1;
        mLastEmptyCell[1] = -1;
      }
    } else {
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

    int delay = 0;
    float delayAmount = 30;
    for (CellLayout.CellInfo cellInfo : mMoves) {
      CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cellInfo.cell.getLayoutParams();
      cellLayout.animateChildToPosition(cellInfo.cell, cellInfo.cellX, cellInfo.cellY, delay, true);
      delay += delayAmount;
      delayAmount *= 0.9;

      // Keep track of items that have moved from their original positions.
      ItemInfo info =
          (ItemInfo) cellInfo.cell.getTag();
      mReorderedItemInfoSet.add(info);
    }
  }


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


  private void buildShortcutsPages(List<ItemInfo> shortcutInfoList) {
    final List<View> shortcutIconViews = Lists.newArrayList();

    for (ItemInfo itemInfo : shortcutInfoList) {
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
        default:
          BLog.e(TAG, "Invalid item type: " + itemInfo.itemType + ", ignoring.");
          continue;
      }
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

    setCurrentItem(0);
  }


  private void buildDock(List<ItemInfo> shortcutInfoList) {
    CellLayout dockCellLayout = mDock.getCellLayout();
    dockCellLayout.removeAllViews();
    // Round count X up to an even number; a separator is inserted into the dock.
    int countX = mMaxCountX + mMaxCountX % 2;
    dockCellLayout.setGridSize(countX, 1);
    ViewGroup.LayoutParams lp =  dockCellLayout.getLayoutParams();
    lp.height = mLaunchables.getDockContentHeight();
    dockCellLayout.setLayoutParams(lp);

    for (ItemInfo itemInfo : shortcutInfoList) {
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
    int folderCountY = (contents.size() + folderCountX - 1) / folderCountX;
    cellLayout.setGridSize(folderCountX, folderCountY);
    ViewGroup.LayoutParams lp =  cellLayout.getLayoutParams();
    lp.height = mLaunchables.getFolderContentHeight(folderCountY);
    cellLayout.setLayoutParams(lp);

    int i = 0;
    for (ShortcutInfo shortcutInfo : contents) {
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
      // Dock items are looked up by the index DOCK_PAGE_INDEX rather than by their screen.
      cellLayout = getCellLayoutByIndex(DOCK_PAGE_INDEX);
    } else {
      Page page = ensurePageExists(shortcutInfo.screen, mMaxCountX, mMaxCountY);
      cellLayout = getCellLayoutOnPage(page);
    }
    View iconView = addShortcutIconView(shortcutInfo.container, shortcutInfo.screen, cellLayout, shortcutInfo,
        shortcutInfo.cellX, shortcutInfo.cellY);
    return iconView;
  }


  private void removeShortcutFromPager(ShortcutInfo shortcutInfo) {
    CellLayout cellLayout;
    if (mFolderView.isOpen()) {
      cellLayout = getCurrentCellLayout();
    } else {
      cellLayout = getCellLayoutByIndex(shortcutInfo.screen);
    }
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
      cellLayout = getCellLayoutByIndex(DOCK_PAGE_INDEX);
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
    anim.setDuration(SHORTCUTS_FIRST_SHOWN_FADE_ANIMATION_DURATION_MS);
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
          ViewCompat.setLayerType(v, View.LAYER_TYPE_HARDWARE, null);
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
    if (pageIndex >= mPages.size()) {
      for (int i = mPages.size(); i <= pageIndex; i++) {
        page = addNewShortcutsPage(countX, countY);
      }
    } else {
      page = mPages.get(pageIndex);
    }
    return page;
  }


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
                removePages.remove(getPageByIndex(currentItem));
                removePages(removePages);
            } else {
                // Navigate first then remove the pages behind the scenes so it looks like we didn't move.
                final int moveToPage = currentItem + (currentItem > 0 ? -1 : 1);
                OnPageChangeListener listener = new SimpleOnPageChangeListener() {

                    private int mLastState = SCROLL_STATE_IDLE;

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (mLastState == SCROLL_STATE_DRAGGING && state == SCROLL_STATE_SETTLING) {
                            setCurrentItem(moveToPage, true);
                        } else if (state == SCROLL_STATE_IDLE) {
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
                removePages.remove(0);
            }

            removePages(removePages);
        }
    }


    private void removePages(List<Page> pages) {
        for (int i = 0; i < pages.size(); i++) {
            Page removePage = pages.get(i);
            for (int j = getIndexOfPage(removePage) + 1; j < mPages.size(); j++) {
                CellLayout cellLayout = getCellLayoutByIndexIgnoreDockAndFolders(j);
                for (int x = 0; x < cellLayout.getChildCount(); x++) {
                    ItemInfo itemInfo =
                            (ItemInfo) cellLayout.getChildAt(x).getTag();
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


    public void resetPagerIfNeeded(boolean didAnimate) {
        if (didAnimate) {
            setPagerState(PagerState.NORMAL, false);
        }
    }


    private class LaunchablesTranslatePageSpringListener extends SimpleSpringListener {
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

                int translateX = (int) ((mDragEndX - mDragStartX) * springCurrentValue + mDragStartX);
                int translateY = (int) ((mDragEndY - mDragStartY) * springCurrentValue  + mDragStartY);

                ViewHelper.setX(mDragView, translateX);
                ViewHelper.setY(mDragView, translateY);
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

            if (mPageIndex1 == mDragPageIndex) {
                mPageView1 = mPageDragOutlineView;
                mDragOutlineViewIndex = 1;
                fadeOutlineX = getFadeInOutlineX(mPageIndex2);

                // Update current page index to animate with drag view
                mDragPageIndex = mPageIndex2;
            } else {
                mPageView1 = mPages.get(mPageIndex2).getPageView();
            }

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
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(DragMode.NONE);
        }
    }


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
        mLastReorderX = -1;
        mLastReorderY = -1;
    }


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
            mTargetCell[0] = mEmptyCell[0] = mSavedEmptyCell[0];
            mTargetCell[1] = mEmptyCell[1] = mSavedEmptyCell[1];
        }
    }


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

        res[0] = dragView.getDragRegion().width() / 2 + leftEdge;
        res[1] = dragView.getDragRegion().height() / 2 + topEdge;
        return res;
    }


  private class LaunchablesScaleSpringListener extends SimpleSpringListener {

    @Override
    public void onSpringAtRest(Spring spring) {
      if (spring == mScaleSpring) {
        mIsScaleAnimating = false;
        setPagerState(mState, false);
      }
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      if (spring == mScaleSpring) {
        float currentValue = (float) spring.getCurrentValue();
        float reverseValue = 1.0f - currentValue;
        int marginValue, newPageMargin, pageTransY;
        float scaleValue, newAlphaValue;
        float startScale, endScale;
        switch (mState) {
          case NORMAL:
            startScale = MANAGE_PAGES_PAGE_SCALE_FACTOR;
            endScale = 1f;
            marginValue = mScaleSpringLoadedPageMargin;
            newPageMargin = mNormalPageMargin;
            pageTransY = (int) (mDock.getHeight() * reverseValue);
            newAlphaValue = MANAGE_PAGES_PAGE_BACKGROUND_ALPHA * reverseValue;
            break;
          case MANAGE_PAGES:
            startScale = 1f;
            endScale = MANAGE_PAGES_PAGE_SCALE_FACTOR;
            marginValue = mNormalPageMargin;
            newPageMargin = mScaleSpringLoadedPageMargin;
            pageTransY = (int) (mDock.getHeight() * currentValue);
            newAlphaValue = MANAGE_PAGES_PAGE_BACKGROUND_ALPHA * currentValue;
            break;
          default:
            throw new RuntimeException("Invalid Pager State: " + mState);
        }

        newPageMargin = (int) ((currentValue * newPageMargin) + (reverseValue * marginValue));
        scaleValue = (currentValue * endScale) + (reverseValue * startScale);
        scalePages(scaleValue);
        setPageMargin(newPageMargin);
        setPageBackgroundAlpha(newAlphaValue);
        setDockContainerTranslationY(pageTransY);
      }
    }

    @Override
    public void onSpringActivate(Spring spring) {
      if (spring == mScaleSpring) {
        mIsScaleAnimating = true;
      }
    }
  }


  private class AppsPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
      return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Page page = mPages.get(position);

      final View pageView;
      if (page.isBeingDragged()) {
        container.removeView(mPageDragOutlineView);
        pageView = mPageDragOutlineView;

      } else {
        pageView = page.getPageView();

      }
      container.addView(pageView);
      return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      final int idx = mPages.indexOf(object);
      if (idx < 0) {
        return POSITION_NONE;
      } else {
        return idx;
      }
    }

    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      if (mPagesIndicator != null) {
        ImmutableList.Builder<CustomPageIndicatorUnit> builder = ImmutableList.builder();
        int numPages = mPages.size();

        if (numPages > 0) {
          builder.add(LaunchablesCustomPageIndicatorUnit.create(getContext(), LaunchablesCustomPageIndicatorUnit.LaunchablesPageType.HOME_SHORTCUT_PAGE));

          for (int i = 1; i < numPages; i++) {
            builder.add(LaunchablesCustomPageIndicatorUnit.create(getContext(), LaunchablesCustomPageIndicatorUnit.LaunchablesPageType.SHORTCUT_PAGE));
          }

          mPagesIndicator.setup(builder.build());
        }
      }
    }
  }


  private class OnPageChangeListeners implements OnPageChangeListener {
    /**
     * Track listeners added to a pager.
     */
    private List<OnPageChangeListener> mList = Lists.newLinkedList();
    private int mLastPosition = -1;
    private int mNextPosition = -1;

    public OnPageChangeListeners() {}

    public void add(OnPageChangeListener listener) {
      mList.add(listener);
    }

    public void remove(OnPageChangeListener listener) {
      mList.remove(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      mPosition = position;
      mPositionOffsetPixels = positionOffsetPixels;

      updatePosition(position);

      for (OnPageChangeListener listener : mList) {
        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      mNextPosition = position;
      updatePositionIfNecessary(mScrollState, position);

      for (OnPageChangeListener listener : mList) {
        listener.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

      int oldState = mScrollState;
      mScrollState = state;
      if (mScrollState == SCROLL_STATE_DRAGGING) {
        enableHardwareLayer();
      }

      if (mScrollState == SCROLL_STATE_IDLE) {
        disableHardwareLayer();
        updatePositionIfNecessary(mScrollState, mNextPosition);
      } else if (oldState != SCROLL_STATE_DRAGGING && mScrollState == SCROLL_STATE_DRAGGING) {
        IconView.clearAllSelected();
      }

      for (OnPageChangeListener listener : mList) {
        listener.onPageScrollStateChanged(state);
      }
    }

    private void enableHardwareLayer() {
      int currPage = getCurrentItem();
      enablePageHardwareLayer(currPage - 1);
      enablePageHardwareLayer(currPage);
      enablePageHardwareLayer(currPage + 1);
    }

    private void disableHardwareLayer() {
      for (int i = 0; i < mPages.size(); i++) {
        disablePageHardwareLayer(i);
      }
    }

    private void updatePositionIfNecessary(int scrollState, int nextPosition) {
      if (scrollState == SCROLL_STATE_IDLE && nextPosition != -1) {
        updatePosition(nextPosition);
      }
    }

    private void updatePosition(int position) {
      if (mLastPosition != position) {
        mLastPosition = position;
        mNextPosition = -1;
      }
    }
  }


  private static class LaunchablesCustomPageIndicatorUnit implements CustomPageIndicatorUnit<LaunchablesCustomPageIndicatorUnit.LaunchablesPageType> {
    public enum LaunchablesPageType {
      HOME_SHORTCUT_PAGE,
      SHORTCUT_PAGE
    }

    private final LaunchablesPageType mPageType;
    private final View mContainer;
    private final View mIconActive;
    private final View mIconInactive;

    public static LaunchablesCustomPageIndicatorUnit create(Context context, LaunchablesPageType pageType) {
      int layoutId;

      switch (pageType) {
      case HOME_SHORTCUT_PAGE:
        layoutId = R.layout.launchables_homepage_indicator_unit;
        break;
      default:
        layoutId = R.layout.launchables_page_indicator_unit;
        break;
      }

      return new LaunchablesCustomPageIndicatorUnit(context, pageType, layoutId);
    }

    private LaunchablesCustomPageIndicatorUnit(Context context, LaunchablesPageType pageType, int pageIndicatorLayout) {
      LayoutInflater inflater = LayoutInflater.from(context);

      mPageType = pageType;
      mContainer = inflater.inflate(pageIndicatorLayout, null);
      mIconActive = mContainer.findViewById(R.id.page_indicator_on);
      mIconInactive = mContainer.findViewById(R.id.page_indicator_off);
    }

    @Override
    public LaunchablesPageType getPageType() {
      return mPageType;
    }

    @Override
    public View getPageIndicatorContainerView(LaunchablesPageType pageType) {
      return mContainer;
    }

    @Override
    public View getPageIndicatorActiveIconView(LaunchablesPageType pageType) {
      return mIconActive;
    }

    @Override
    public View getPageIndicatorInactiveIconView(LaunchablesPageType pageType) {
      return mIconInactive;
    }
  }


  private class LaunchablesPageDragOutlineView extends View {
    private LaunchablesPager mPager;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Rect mBackgroundPadding = new Rect();
    private final int mRoundedCornerRadius;


    public LaunchablesPageDragOutlineView(Context context) {
      this(context, null);
    }

    public LaunchablesPageDragOutlineView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public LaunchablesPageDragOutlineView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      Resources res = getResources();
      mBackgroundPadding.left = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_leftright_offset);
      mBackgroundPadding.top = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_top_offset);
      mBackgroundPadding.right = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_leftright_offset);
      mBackgroundPadding.bottom = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_bottom_offset);

      mRoundedCornerRadius = res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_rounded_corner_radius);
    }

    public void setup(LaunchablesPager pager) {
      mPager = pager;
      resetOutline();
    }

    private void resetOutline() {
      // set up a rounded shape to show the outline...
      mPath.reset();
      if (mPager != null) {
        // now add a shrunk rect ...
        float shrinkSizeBy = 3f;
        mRect.set(mPager.getLeft() + mBackgroundPadding.left + shrinkSizeBy,
            mPager.getTop() + mBackgroundPadding.top + shrinkSizeBy,
            mPager.getRight() - mBackgroundPadding.right - shrinkSizeBy,
            mPager.getBottom() - mBackgroundPadding.bottom - shrinkSizeBy);
        mPath.addRoundRect(mRect, (float) mRoundedCornerRadius, (float) mRoundedCornerRadius, Path.Direction.CW);
      }

      // shrink
      ViewHelper.setScaleX(this, 0.5f);
      ViewHelper.setScaleY(this, 0.5f);
      ViewHelper.setAlpha(this, 1.0f);
    }

    /**
     * Draws the page outline while a page is being dragged.
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
      // Ensure the dimens are right before drawing...
      resetOutline();

      if (mIsDraggingPage) {
        canvas.drawPath(mPath, mPageDragOutlinePaint);
      }
    }
  }
}

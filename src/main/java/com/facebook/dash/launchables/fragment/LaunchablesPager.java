package com.facebook.dash.launchables.fragment;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.R;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.ForUiThread;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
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
import com.facebook.dash.launchables.view.WallpaperView;
import com.facebook.dash.statemachine.DashStateMachineManager;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.statemachine.StateMachine;
import com.facebook.ui.animations.AnimationUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class LaunchablesPager extends ViewPager implements DragSource, DragScroller, DragController.DragListener,
    DropTarget {


  public enum PagerState {
    NORMAL,
    MANAGE_PAGES,
    HIDDEN
  }


  private class DockBarSpringListener extends SimpleSpringListener {

    @Override
    public void onSpringUpdate(Spring spring) {
      float springValue = (float) spring.getCurrentValue();
      // Spring value 0 puts the bar a full dock height above its place and 1 puts it flush. For a
      // 100px dock, 0.5 gives 50 - 100 = -50.
      int dockBarTransY = (int) (mDock.getHeight() * springValue) - mDock.getHeight();

      setDockBarTranslationY(dockBarTransY);
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      // Only a spring resting exactly at 0 or 1 snaps the bar; resting at 1 also sets the dock
      // action to APP_DRAWER.
      if (spring.getCurrentValue() == 0.0) {
        setDockBarTranslationY(-mDock.getHeight());
      } else if (spring.getCurrentValue() == 1.0) {
        setDockBarTranslationY(0);
        mDockBar.setDockAction(DockActionButton.DockAction.APP_DRAWER);
      }
    }
  }


  /**
   * When run, marks the target cell as a folder drop, dims the dragged view to 0.8 alpha and
   * switches the drag mode to CREATE_FOLDER.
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

    @Override
    public void run() {
      mLayout.showFolderAccept(mCellX, mCellY);
      ViewHelper.setAlpha(mDragView, FOLDER_DRAG_OVER_ALPHA);
      setDragMode(DragMode.CREATE_FOLDER);
    }

    /**
     * Restores full alpha and hides the folder highlight; the flag set here is read only through
     * isCanceled.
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


  public class Page {

    private final View view;
    public final PageType type;
    private boolean mIsBeingDragged;

    /**
     * Uses a scale factor of 1.0.
     */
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


  private enum DragMode {
    NONE,
    CREATE_FOLDER,
    ADD_TO_FOLDER,
    REORDER
  }


  private static final Class<?> TAG = LaunchablesPager.class;

  public static final int SHORTCUTS_PAGE_START_INDEX = 0;

  public static final int INVALID_PAGE_INDEX = -1;
  /**
   * Sentinel indexes below zero, distinct from each other and from INVALID_PAGE_INDEX, so they
   * never clash with a real page index.
   */
  public static final int DOCK_PAGE_INDEX = -201;
  public static final int FOLDER_PAGE_INDEX = -202;

  private static final int REORDER_TIMEOUT = 350;
  private static final int FOLDER_CREATION_TIMEOUT = 150;
  private static final float FOLDER_MAX_DISTANCE_RATIO = 0.6f;
  private static final float FOLDER_DRAG_OVER_ALPHA = 0.8f;

  private static final int RESTORE_SCREEN_ORIENTATION_DELAY_MS = 500;
  private static final int SHORTCUTS_FIRST_SHOWN_FADE_ANIMATION_DURATION_MS = 250;

  private static final int OFF_SCREEN_PAGE_LIMIT = 5;
  /**
   * One third of the screen width.
   */
  private static final float PAGE_SWAP_ZONE_SCREEN_RATIO = 0.33333334f;

  private static final int DRAG_OUTLINE_COLOR = 0xFF666666;
  private static final int DRAG_OUTLINE_STROKE_WIDTH = 6;
  private static final float[] DRAG_OUTLINE_PATH_INTERVAL = new float[] {26, 26};
  private static final int DRAG_OUTLINE_PATH_PHASE = 2;

  /**
   * The cache array is static, so every pager instance shares the same three slots.
   */
  private static final int PAGE_BITMAP_CACHE_SIZE = 3;

  // Cache for page bitmaps, used for performance when scaling pages.
  private static final Bitmap[] PAGE_BITMAP_CACHE = new Bitmap[PAGE_BITMAP_CACHE_SIZE];

  private static final float NORMAL_PAGE_SCALE_FACTOR = 1.0f;
  private static final float NORMAL_PAGE_BACKGROUND_ALPHA = 0.0f;

  private static final float MANAGE_PAGES_PAGE_SCALE_FACTOR = 0.5f;
  private static final float MANAGE_PAGES_PAGE_BACKGROUND_ALPHA = 0.2f;

  private static final SpringConfig SCALE_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(40.0, 8.0);
  private static final SpringConfig PAGE_SWAP_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(40.0, 8.0);
  private static final SpringConfig TRANSLATE_PAGE_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(55.0, 10.0);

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

  private CustomPageIndicator mPagesIndicator;

  private ViewGroup mDockContainer;
  private LaunchablesDock mDock;
  private DockBar mDockBar;
  private WallpaperView mWallpaperView;


  private final SpringSystem mSpringSystem;
  private final Spring mScaleSpring;
  private final SimpleSpringListener mScaleSpringListener;

  private final Spring mTranslateDockBarSpring;
  private final SimpleSpringListener mTranslateDockBarSpringListener;

  private final Spring mPageSwapSpring;

  private final Spring mTranslatePageSpring;
  private final LaunchablesTranslatePageSpringListener mTranslatePageSpringListener;

  private boolean mIsLoadingApps;

  private boolean mIsWallpaperStatic;

  private Drawable mWallpaperDrawable;

  private final WallpaperManager mWallpaperManager;

  private final Set<ItemInfo> mReorderedItemInfoSet = Sets.newHashSet();
  private final Set<ItemInfo> mShiftedItemInfoSet = Sets.newHashSet();
  private final Set<ItemInfo> mDeletedPageItemInfoSet = Sets.newHashSet();

  private List<ItemInfo> mShortcutInfoList = Lists.newArrayList();
  private List<ApplicationInfo> mAppInfoList;

  private OnPageChangeListeners mPageChangeListeners;

  private int mScrollState = SCROLL_STATE_IDLE;

  private PagerState mState = PagerState.NORMAL;

  private List<Page> mPages;
  private PagerAdapter mPagerAdapter;
  private int mNormalPageMargin;
  private int mScaleSpringLoadedPageMargin;

  private CellLayout mDragTargetLayout = null;
  private CellLayout mDragOverlappingLayout = null;
  private CellLayout mDropToLayout = null;
  private int[] mTargetCell = new int[2];
  private int[] mEmptyCell = new int[2];
  private int[] mSavedEmptyCell = new int[2];
  private int[] mDragCell = new int[2];
  private CellLayout.CellInfo mDragInfo;
  private int mDragOverX = -1;
  private int mDragOverY = -1;
  private int mLastReorderX = -1;
  private int mLastReorderY = -1;

  private final List<CellLayout.CellInfo> mMoves = Lists.newArrayList();
  private final List<CellLayout.CellInfo> mTempMoves = Lists.newArrayList();

  private int[] mLastEmptyCell = new int[2];
  private final int[] mTempXY = new int[2];
  private final float[] mDragPivotXY = new float[2];

  private final Rect mTempRect = new Rect();

  private ScheduledFuture<?> mFolderCreationAlarm;
  private ScheduledFuture<?> mReorderAlarm;
  private Runnable mReorderTask;

  private FolderCreationTask mFolderCreationTask;
  private FolderView mFolderView;
  private IconView mFolderIconView;

  private View.OnLongClickListener mLongClickListener;
  private DragController mDragController;
  private DropTarget.DragEnforcer mDragEnforcer;
  private DropTarget.DragObject mDragObject;
  private Bitmap mDragOutline;
  private float[] mDragViewVisualCenter = new float[2];

  private Matrix mTempMatrix = new Matrix();
  private Matrix mTempInverseMatrix = new Matrix();

  private boolean mIsDragOccuring = false;
  private boolean mInScrollArea = false;
  private boolean mInDockArea = false;
  private boolean mInDeleteArea = false;

  private final int mDragViewOffsetX;
  private final int mDragViewOffsetY;

  private final int mMaxCountX;
  private final int mMaxCountY;

  private final float mPageDragViewStartScale;

  private final Paint mPageDragOutlinePaint;
  private LaunchablesPageDragOutlineView mPageDragOutlineView;
  private LaunchablesPageDragOutlineView mPageFadeDragOutlineView;

  private boolean mAnimatingViewsIntoPlace = false;
  private boolean mIsPageMoving = false;

  private IconView mDragOverFolderIcon = null;
  private boolean mCreateFolderOnDrop = false;
  private boolean mAddToExistingFolderOnDrop = false;
  private DragMode mDragMode = DragMode.NONE;
  private float mMaxDistanceForFolderCreation;

  private AppsPageView mAppsPageView;
  private ProgressBar mLoadingProgressBar;

  private float mPageScaleFactor = NORMAL_PAGE_SCALE_FACTOR;

  private int mDragPageIndex = -1;
  private boolean mIsSwappingPages = false;
  private boolean mIsDraggingPage = false;
  private boolean mIsScaleAnimating = false;
  private boolean mIsTranslatingDragPage = false;

  private SwapRegionLocation mSwapRegionLocation = SwapRegionLocation.MIDDLE;
  private SwapDirection mSwapDirection = SwapDirection.NONE;

  private LaunchablesModel.AppsListener mAppsListener;
  private LaunchablesModel.WallpaperListener mWallpaperListener;
  private LaunchablesModel.ShortcutsListener mShortcutsListener;

  private boolean mIsLoadingShortcuts;

  private final AnimationUtil mAnimationUtil;
  private final AndroidThreadUtil mAndroidThreadUtil;
  private final LaunchablesUiUtil mLaunchablesUiUtil;
  private LaunchablesFragment mLaunchables;
  private final LaunchablesModel mLaunchablesModel;
  private final ScheduledExecutorService mUiExecutorService;
  private IconViewRenderer mIconViewRenderer;
  private final LayoutInflater mInflater;
  private final StateMachine mLaunchablesStateMachine;

  private WallpaperInfo mWallpaperInfo;

  private Typeface mCustomFont;
  private int mPositionOffsetPixels;
  private int mPosition;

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
    mPages = Lists.newArrayList();

    // Used for getting the optimal grid sizes.
    Resources res = getResources();
    int[] maxGridSize =
        mLaunchablesUiUtil.getOptimalShortcutsGridSize(getContext());
    mMaxCountX = maxGridSize[0];
    mMaxCountY = maxGridSize[1];
    mDragViewOffsetX =
        res.getDimensionPixelSize(R.dimen.drag_view_offsetX);
    mDragViewOffsetY =
        res.getDimensionPixelSize(R.dimen.drag_view_offsetY);
    // getFraction with base 1 yields the plain fraction stored in the resource.
    mPageDragViewStartScale = res.getFraction(R.dimen.drag_view_scale, 1, 1);
    // Folder creation radius is 0.6 of an icon; a 96px icon gives 57.6px.
    mMaxDistanceForFolderCreation = (FOLDER_MAX_DISTANCE_RATIO *
        res.getDimensionPixelSize(R.dimen.app_icon_size));

    mWallpaperDrawable = res.getDrawable(R.drawable.launchables_panel);

    mPagerAdapter = new AppsPagerAdapter();
    setAdapter(mPagerAdapter);
    mPageChangeListeners = new OnPageChangeListeners();
    setOnPageChangeListener(mPageChangeListeners);
    mNormalPageMargin = res.getDimensionPixelSize(R.dimen.launchables_pager_normal_margin);
    setIgnoreTouchSlop(false);
    // Since the pager is showing on top of the entire screen, we shouldn't
    // show the overscroll indicator.
    setOverScrollMode(View.OVER_SCROLL_NEVER);
    setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
    setPageMargin(mNormalPageMargin);

    mPageDragOutlinePaint = new Paint();
    mPageDragOutlinePaint.setStrokeWidth(DRAG_OUTLINE_STROKE_WIDTH);
    mPageDragOutlinePaint.setStyle(Paint.Style.STROKE);
    mPageDragOutlinePaint.setColor(DRAG_OUTLINE_COLOR);
    PathEffect pathEffect = new DashPathEffect(DRAG_OUTLINE_PATH_INTERVAL, DRAG_OUTLINE_PATH_PHASE);
    mPageDragOutlinePaint.setPathEffect(pathEffect);

    mPageDragOutlineView = new LaunchablesPageDragOutlineView(getContext());
    mPageDragOutlineView.setup(this);

    mPageFadeDragOutlineView = new LaunchablesPageDragOutlineView(getContext());
    mPageFadeDragOutlineView.setup(this);

    mScaleSpring = mSpringSystem.createSpring();
    mScaleSpringListener = new LaunchablesScaleSpringListener();
    // Each spring starts at rest, with current and end value both 0.
    mScaleSpring.setSpringConfig(SCALE_SPRING_CONFIG)
        .setCurrentValue(0.0).setEndValue(0.0);
    mScaleSpring.addListener(mScaleSpringListener);

    mTranslateDockBarSpring = mSpringSystem.createSpring();
    mTranslateDockBarSpringListener = new DockBarSpringListener();
    mTranslateDockBarSpring.setSpringConfig(SCALE_SPRING_CONFIG)
        .setCurrentValue(0.0).setEndValue(0.0);
    mTranslateDockBarSpring.addListener(mTranslateDockBarSpringListener);

    mPageSwapSpring = mSpringSystem.createSpring();
    // Overshoot clamping keeps the page-swap and page-translate values from passing their end
    // value.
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

    mWallpaperManager = WallpaperManager.getInstance(getContext());
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The manage-pages margin is half of (margin minus width), a negative value. With width 1080
    // and margin 20: (20 - 1080) * 0.5 = -530. It is recomputed on every layout because it depends
    // on the width.
    int pageOffset = mNormalPageMargin + (-1 * getWidth());
    // Truncated to whole pixels after scaling, so -530.5 would become -530.
    mScaleSpringLoadedPageMargin = (int) (pageOffset * MANAGE_PAGES_PAGE_SCALE_FACTOR);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    int motionAction = motionEvent.getActionMasked();
    switch (motionAction) {
      case MotionEvent.ACTION_DOWN:
        // A new touch stops any running scale animation before the gesture is handled.
        if (mIsScaleAnimating) {
          cancelScaleAnimation();
        }
        break;
    }

    // Every event reaches the drag controller first, whether or not the pager goes on to
    // intercept, so mDragController must be set before the first touch arrives.
    mDragController.onInterceptTouchEvent(motionEvent);
    return super.onInterceptTouchEvent(motionEvent);
  }

  public boolean isManagingPages() {
    return mState == PagerState.MANAGE_PAGES;
  }

  public PagerState getState() {
    return mState;
  }

  public void setPagerState(final PagerState nextState, boolean shouldAnimate) {
    if (shouldAnimate) {
      // Animating to the state already set does nothing; only a change clears icon selection and
      // restarts the scale spring from 0 towards 1.
      if (mState != nextState) {
        mState = nextState;
        IconView.clearAllSelected();
        // The alpha chosen here is the one of the state being left: entering NORMAL uses the
        // manage-pages alpha, entering MANAGE_PAGES uses the normal one.
        float backgroundAlpha = mState == PagerState.NORMAL ? MANAGE_PAGES_PAGE_BACKGROUND_ALPHA :
              NORMAL_PAGE_BACKGROUND_ALPHA;
        // Draw the pages from cached bitmaps while the scale spring animates them.
        setPageBackgroundAlpha(NORMAL_PAGE_BACKGROUND_ALPHA);
        setUsePageBitmapCache(true);
        setPageBackgroundAlpha(backgroundAlpha);
        mScaleSpring.setCurrentValue(0.0);
        mScaleSpring.setEndValue(1.0);
      }
    } else {
      // Without animation the target state is applied even when unchanged, and the bitmap cache is
      // turned off so pages draw from their views.
      mState = nextState;
      float scaleFactor;
      float backgroundAlpha;
      switch (mState) {
        case MANAGE_PAGES:
          scaleFactor = MANAGE_PAGES_PAGE_SCALE_FACTOR;
          backgroundAlpha = MANAGE_PAGES_PAGE_BACKGROUND_ALPHA;
          // In MANAGE_PAGES the dock container is moved down by the dock's own height; NORMAL puts
          // it back at 0.
          setDockContainerTranslationY(mDock.getHeight());
          break;
        case NORMAL:
        default:
          // Page ordering is brought up to date only on the way into NORMAL, before the pages are
          // scaled back.
          updatePageOrderingIfNecessary();
          scaleFactor = NORMAL_PAGE_SCALE_FACTOR;
          backgroundAlpha = NORMAL_PAGE_BACKGROUND_ALPHA;
          setDockContainerTranslationY(0);
          break;
      }
      setUsePageBitmapCache(false);
      scalePages(scaleFactor);
      setPageBackgroundAlpha(backgroundAlpha);
      updatePageMargins();
    }
  }


  // Returns the page that the proposed drag location is on.
  public int getNearestPageIndex(int x, int y) {
    int currentPage = getCurrentItem();

    // While swapping in MANAGE_PAGES this is already -1 and the band check below is skipped.
    int nearestPage = getNearestPageIndexForSwap(x);

    switch (mState) {
      case MANAGE_PAGES:
        if (!mIsSwappingPages) {
          // Requires at least one page, since the current item indexes mPages directly.
          Page page = mPages.get(currentPage);
          View pageView = page.getPageView();
          int scaleFactor = (int) (pageView.getHeight() * MANAGE_PAGES_PAGE_SCALE_FACTOR);
          int minY = (int) (scaleFactor * (1 - MANAGE_PAGES_PAGE_SCALE_FACTOR));
          int maxY = minY + scaleFactor;
          // Outside the vertical band of the scaled current page no page counts as hit. For a
          // 1600px page the scaled height is 800 and the band is 400..1200, both ends inclusive.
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
    int currentPage = getCurrentItem();
    int nearestPage = -1;

    switch (mState) {
      case MANAGE_PAGES:
        if (!mIsSwappingPages) {
          Page page = mPages.get(currentPage);
          View pageView = page.getPageView();
          int scaledWidth = (int) (pageView.getWidth() * MANAGE_PAGES_PAGE_SCALE_FACTOR);
          int scaledMargin = (int) getScaledPageMargin();
          int minX = 0;
          int maxX = (int) (scaledWidth * (1 - MANAGE_PAGES_PAGE_SCALE_FACTOR));
          // Walks three slots across the screen, left to right: the previous, current and next
          // page. The first slot is half a scaled page wide; each later slot starts one scaled
          // margin after the last one ends and is one scaled page wide. With a 1080px page and a
          // 20px scaled margin the slots are 0..270, 290..830 and 850..1390.
          for (int i = currentPage - 1; i <= currentPage + 1; i++) {
            // An x lying in the gap between two slots stops the walk and leaves -1.
            if (x < minX) {
              break;
            }
            // A slot whose index is off either end still moves the window on but never matches, so
            // on the first page an x in the leftmost slot yields -1.
            if (i >= 0 && i < mPages.size()) {
              if (x >= minX && x <= maxX) {
                nearestPage = i;
                break;
              }
            }
            minX = maxX + scaledMargin;
            maxX = minX + scaledWidth;
          }
        }
        // In MANAGE_PAGES the hit page replaces the current item, so while pages are swapping this
        // returns -1; in every other state the current item is returned unchanged.
        currentPage = nearestPage;
        break;
    }

    return currentPage;
  }

}

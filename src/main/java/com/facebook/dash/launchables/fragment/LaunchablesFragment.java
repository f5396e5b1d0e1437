/*
 * Hosts a home-screen menu built from a horizontal pager of icon pages, a dock, folders and a
 * wallpaper, and slides the menu vertically between a centered and a hidden position. The menu
 * position is driven by one spring: its updates feed setMenuPosition, which translates the menu
 * and fades or shifts the dock, page indicator and drag handle to match. Touches reach a touch
 * interceptor and then a touch listener, which share the drag, scale and "unable to drag" flags
 * and forward events to a gesture detector and a scale detector. Those detectors decide whether a
 * gesture drags the menu, pinches the pager into or out of page management, long-presses an icon,
 * or launches an item. Preferences are read once when the view is built and again whenever a
 * watched key changes; the view-creation step must run before any touch, spring or back/home
 * handling, because those all use the views it assigns.
 */
package com.facebook.dash.launchables.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.R;
import com.facebook.base.fragment.FbFragment;
import com.facebook.common.init.AppInitLock;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.dash.common.ui.DashCustomDialog;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;
import com.facebook.dash.launchables.activities.CreateShortcutActivity;
import com.facebook.dash.launchables.analytics.LaunchablesEventTypes;
import com.facebook.dash.launchables.annotations.IsSearchBarEnabled;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.preferences.LaunchablesPreferences;
import com.facebook.dash.launchables.util.LaunchablesSoundPlayer;
import com.facebook.dash.launchables.util.LaunchablesSpringConfig;
import com.facebook.dash.launchables.view.AppsPageView;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragLayer;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.dash.launchables.view.IconViewRenderer;
import com.facebook.dash.launchables.view.WallpaperView;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.facebook.intent.external.ExternalIntentHandler;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringListener;
import com.facebook.springs.SpringSystem;
import com.facebook.statemachine.StateMachineListener;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.nineoldandroids.view.ViewHelper;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Contains the entire Launchables menu as a component
 */
public class LaunchablesFragment extends FbFragment {

  /**
   * Mutable global debug switch, overwritten from the debug preference each time
   * updateDebugPreference runs.
   */
  public static boolean DEBUG = false;

  private static final Class<?> TAG = LaunchablesFragment.class;

  private static final float PAGING_GESTURE_RANGE = 60f;
  /**
   * Sentinel meaning "not computed yet" for the cached pixel values below; Integer.MIN_VALUE is
   * used because a real translation or range is not expected to take that value.
   */
  private static final int CACHED_INT_UNSET = Integer.MIN_VALUE;

  /**
   * Option menu item ids: change wallpaper is 100 and manage pages is 101, matched in
   * onOptionsItemSelected and hidden in onPrepareOptionsMenu.
   */
  static final int BASE_MENU_ITEM_ID = 100;
  static final int CHANGE_WALLPAPER_ITEM_ID = BASE_MENU_ITEM_ID;
  static final int MANAGE_PAGES_ITEM_ID = BASE_MENU_ITEM_ID + 1;

  /**
   * Request code passed when the create-shortcut screen is launched for a result; onActivityResult
   * only acts on this code.
   */
  private static final int CREATE_SHORTCUT_REQUEST = 0;

  /**
   * The reveal/hide spring counts as at rest once it is within 1 px of its end value and moving
   * slower than 1 px per second.
   */
  private static final float LAUNCHABLES_REST_SPEED_THRESHOLD_PPS = 1f;
  private static final float LAUNCHABLES_REST_DISPLACEMENT_THRESHOLD_PX = 1f;
  /**
   * Fling speed in pixels per second; a downward fling faster than this always hides the menu, and
   * an upward fling faster than this always centers it, whatever the menu position.
   */
  private static final float LAUNCHABLES_DISMISS_THRESHOLD_PPS = 1000f;

  /**
   * The eight keys the preference listener subscribes to; each has its own branch in
   * onPreferenceChanged, so a key added here also needs a branch there.
   */
  private static final Set<PrefKey> PREF_KEYS = ImmutableSet.of(
      LaunchablesPreferences.PREF_LAUNCHABLES_DEBUG,
      LaunchablesPreferences.PREF_LAUNCHABLES_MAINTAIN_STATE,
      LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_SEARCH_BAR,
      LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_STATUS_BAR,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_CUSTOM_SHORTCUTS,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES,
      LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG);

  private SecureContextHelper mSecureContextHelper;

  private FbSharedPreferences mFbSharedPreferences;

  private ExternalIntentHandler mExternalIntentHandler;

  private DashInteractionLogger mDashInteractionLogger;

  private LaunchablesModel mLaunchablesModel;

  private LaunchablesSoundPlayer mSoundPlayer;

  private SpringSystem mSpringSystem;

  /**
   * One listener is created for the spring; onDestroyView detaches it before the spring is
   * destroyed.
   */
  private SpringListener mRevealHideSpringListener;
  private Spring mRevealHideSpring;

  // Cached translations and ranges, reset to CACHED_INT_UNSET when they must be recomputed.
  private int mHiddenMenuYTranslationCached = CACHED_INT_UNSET;
  /**
   * Unlike the hidden menu translation, these two come only from dimension resources and are never
   * reset to the sentinel in this class once computed.
   */
  private int mHiddenDockYTranslationCached = CACHED_INT_UNSET;
  private int mDockHideAnimationRangeCached = CACHED_INT_UNSET;

  /**
   * Last scale factor reported during a pinch; ScaleGestureDetector gives the factor since the
   * previous scale event, so this holds the most recent step, read in onScaleEnd to choose the
   * pinch direction.
   */
  private float mCurrentScaleFactor = 1f;

  /**
   * Scratch rectangle reused by every pager-bounds check in the gesture and touch handlers, which
   * all run on the UI thread.
   */
  private final Rect mTempRect = new Rect();

  private GestureDetector mGestureDetector;
  private ScaleGestureDetector mScaleGestureDetector;

  private DragController mDragController;
  private DragLayer mDragLayer;

  private IconViewRenderer mIconViewRenderer;
  private LaunchablesContainer mLaunchablesContainer;
  private ViewGroup mLaunchablesMenu;
  private AppsPageView mAppsPageView;
  private WallpaperView mWallpaperView;
  private LaunchablesDock mLaunchablesDock;
  private ViewGroup mLaunchablesDockContainer;
  private CustomPageIndicator mPagesIndicator;
  private DockBar mDockBar;
  private LaunchablesPager mLaunchablesPager;
  private DashCustomDialog mLaunchablesActionDialog;
  private FolderView mFolderView;
  private int mAnimationCancelThresholdPx;
  private int mFadePageIndicatorThresholdPx;
  private int mFadeDragHandleIndicatorThresholdPx;

  /**
   * Set in onCreate and cleared in onDestroy; the delayed registration in onCreate checks it for
   * null so nothing is registered after destruction.
   */
  private FbSharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;

  /**
   * True from onDestroyView until the next onCreateView; long presses and confirmed single taps
   * are ignored while it is set.
   */
  private boolean mIsFinishing = false;

  @Nullable
  private LaunchablesFragmentListener mLaunchablesFragmentListener;

  private LaunchablesUiUtil mLaunchablesUiUtil;

  // Touch Events
  private boolean mMenuAtCenter = true;
  /**
   * Paging touch slop in pixels; a movement shorter than this is not yet treated as a drag by
   * checkForDragging.
   */
  private int mTouchSlop;
  /**
   * Set when the current gesture must not move the menu (it started outside the pager, was too
   * flat, started an icon drag, or began a pinch); cleared on ACTION_UP or ACTION_CANCEL.
   */
  private boolean mUnableToDrag;
  /**
   * True while the current gesture is translating the menu vertically; it makes onScroll move the
   * menu and onFling choose center or hidden.
   */
  private boolean mIsBeingDragged;
  /**
   * True between onScaleBegin and onScaleEnd (or the next up/cancel in the touch listener); while
   * set, scroll and tap handling are suppressed.
   */
  private boolean mIsBeingScaled = false;

  private boolean mIsCustomShortcutsEnabled;
  private boolean mIsFoldersEnabled;
  private boolean mIsManagePagesEnabled;
  private boolean mIsActionDialogEnabled;
  private boolean mIsSearchBarEnabled;
  private boolean mShouldMaintainState;

  /**
   * Labels shared by the action dialog and the options menu; index 0 is change wallpaper and index
   * 1 is manage pages, and the dialog listener maps a tapped label back to that index.
   */
  ImmutableList<String> mDialogItemLabels;
  /**
   * Target slot for a new shortcut, filled in onLongPress before the create-shortcut screen opens:
   * element 0 is the page, 1 the cell x and 2 the cell y, read back in onActivityResult.
   */
  private int[] mCreateShortcutPosition = new int[3];

  private StateMachineListener mDashStateMachineListener;

  /**
   * Gets injected collaborators, builds the gesture and scale detectors on one shared listener,
   * reads pixel thresholds from resources, and sets up the preference listener and dialog labels;
   * no views exist yet, so nothing here touches them.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FbInjector injector = getInjector();
    mIsSearchBarEnabled = injector.getInstance(Boolean.class, IsSearchBarEnabled.class);
    mSecureContextHelper = injector.getInstance(SecureContextHelper.class);
    mFbSharedPreferences = injector.getInstance(FbSharedPreferences.class);
    mExternalIntentHandler = injector.getInstance(ExternalIntentHandler.class);
    mDashInteractionLogger = injector.getInstance(DashInteractionLogger.class);
    mLaunchablesModel = injector.getInstance(LaunchablesModel.class);
    mSoundPlayer = injector.getInstance(LaunchablesSoundPlayer.class);
    mSpringSystem = injector.getInstance(SpringSystem.class);
    // A single listener instance receives both plain gestures and scale gestures, so both kinds
    // see the same fragment flags.
    LaunchablesGestureListener gestureListener = new LaunchablesGestureListener();
    mGestureDetector = new GestureDetector(getContext(), gestureListener);
    mScaleGestureDetector = new ScaleGestureDetector(getContext(), gestureListener);
    mGestureDetector.setIsLongpressEnabled(true);

    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    // Uses the paging slop rather than the plain touch slop, matching the scale used by
    // pager-style scrolling.
    mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    Resources res = getResources();
    mAnimationCancelThresholdPx = res.getDimensionPixelSize(R.dimen.animation_cancel_threshold);
    mFadePageIndicatorThresholdPx = res.getDimensionPixelSize(R.dimen.fade_page_indicator_threshold);
    mFadeDragHandleIndicatorThresholdPx = res.getDimensionPixelSize(
        R.dimen.fade_drag_handle_indicator_threshold);

    mDragController = new DragController(this);
    // Routes each change of a watched key to onPreferenceChanged, which re-reads only that key.
    mOnSharedPreferenceChangeListener = new FbSharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(FbSharedPreferences fbSharedPreferences, PrefKey prefKey) {
        onPreferenceChanged(prefKey);
      }
    };

    // Registration waits until the preferences store has initialized; if onDestroy ran first, the
    // listener is null and the runnable does nothing.
    mFbSharedPreferences.registerOnInitializedRunnable(new Runnable() {
      @Override
      public void run() {
        if (mOnSharedPreferenceChangeListener != null) {
          mFbSharedPreferences.registerOnSharedPreferenceChangeListener(
              PREF_KEYS, mOnSharedPreferenceChangeListener);
        }
      }
    });

    mIconViewRenderer = injector.getInstance(IconViewRenderer.class);
    mLaunchablesUiUtil = injector.getInstance(LaunchablesUiUtil.class);
    // Labels are resolved once here so the dialog and the options menu show the same strings that
    // the dialog listener compares against.
    mDialogItemLabels = ImmutableList.of(
        getString(R.string.dialog_button_change_wallpaper),
        getString(R.string.dialog_button_manage_pages));
  }

  /**
   * Inflates the layout, finds the views, wires the drag controller and touch handlers, builds the
   * action dialog and spring, and schedules the pager load; every view field used by touch, spring
   * and back/home handling is assigned here.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle bundle) {

    mIsFinishing = false;
    // The container is also the drag layer and the default drop target; the same object is used
    // under both roles below.
    mLaunchablesContainer =
        (LaunchablesContainer) inflater.inflate(R.layout.launchables_fragment, container, false);

    // Registered before any layout pass so that the hidden menu translation is recomputed whenever
    // the container changes size.
    setContainerLayoutChangeListener();
    mLaunchablesMenu = (ViewGroup) mLaunchablesContainer.findViewById(R.id.launchables_menu);

    mWallpaperView = (WallpaperView) mLaunchablesContainer.findViewById(R.id.wallpaper_view);
    mLaunchablesDock = (LaunchablesDock) mLaunchablesContainer.findViewById(R.id.launchables_dock);
    mLaunchablesDockContainer = (ViewGroup) mLaunchablesContainer.findViewById(R.id.launchables_dock_container);
    mPagesIndicator =
        (CustomPageIndicator) mLaunchablesContainer.findViewById(R.id.pages_indicator);
    mAppsPageView = (AppsPageView) mLaunchablesContainer.findViewById(R.id.apps_page);
    mLaunchablesPager =
        (LaunchablesPager) mLaunchablesContainer.findViewById(R.id.launchables_pager);
    mDockBar = (DockBar) mLaunchablesContainer.findViewById(R.id.dock_bar);
    mFolderView = (FolderView) mLaunchablesContainer.findViewById(R.id.folder_view);

    ProgressBar loadingProgressBar =
        (ProgressBar) mLaunchablesContainer.findViewById(R.id.launchables_loading_spinner);

    // Wires dragging: the pager scrolls during drags, is the move target and receives drag and
    // drop events, while the container scrolls and catches drops that land nowhere else.
    mDragLayer = mLaunchablesContainer;
    mDragLayer.setup(this, mDragController);

    mDragController.setDragScoller(mLaunchablesPager);
    mDragController.setScrollView(mDragLayer);
    mDragController.setDefaultDropTarget(mLaunchablesContainer);
    mDragController.setMoveTarget(mLaunchablesPager);
    mDragController.addDragListener(mLaunchablesPager);
    mDragController.addDropTarget(mLaunchablesPager);

    // The interceptor sees events first and decides whether the container's own touch listener
    // gets them; both share the fragment's drag flags.
    mLaunchablesContainer.setInterceptor(new LaunchablesTouchInterceptor());
    mLaunchablesContainer.setOnTouchListener(new LaunchablesTouchListener());

    mAppsPageView.setup(this);

    mLaunchablesPager.setup(this, mWallpaperView, mAppsPageView, mLaunchablesDock, mLaunchablesDockContainer,
        mPagesIndicator, mDockBar, loadingProgressBar, mFolderView);

    mLaunchablesActionDialog = new DashCustomDialog(getContext());
    mLaunchablesActionDialog.setTitle(R.string.dialog_title_home_screen);
    mLaunchablesActionDialog.setBackgroundAlpha(1f);
    mLaunchablesActionDialog.setCancelButton(true);
    Resources res = getResources();
    // Finds which action was tapped by looking up the tapped item's text in mDialogItemLabels;
    // index 0 changes the wallpaper, 1 opens page management, and a label not in the list (index
    // -1) does nothing.
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int pos) {
        DashCustomDialog d = (DashCustomDialog) dialog;
        String itemLabel = d.getItemText(pos);
        int labelType = mDialogItemLabels.indexOf(itemLabel);
        switch (labelType) {
          case 0:
            onChangeWallpaper();
            break;
          case 1:
            onManagePages();
            break;
        }
      }
    };

    // Copies the label list into an array because the dialog takes an array of CharSequence.
    CharSequence[] labels = new CharSequence[mDialogItemLabels.size()];
    mDialogItemLabels.toArray(labels);
    mLaunchablesActionDialog.addSelectionItems(labels, dialogListener);
    mFolderView.setup(this);
    mLaunchablesDock.setup(this, mDockBar);
    mDockBar.setup(this, mDragController);

    // Created before preferences are applied and before any touch can arrive, because touch
    // handling and setMenuPosition callers read the spring.
    createRevealHideSpring();

    // The pager is only loaded once the app has finished initializing; the null check skips
    // loading if the view was destroyed before that point.
    getInjector().getInstance(AppInitLock.class).addInitializationListener(
        new AppInitLock.Listener() {
          @Override
          public void onInitialized() {
            // Load the pager contents once the app has been initialized.
            if (mLaunchablesPager != null) {
              mLaunchablesPager.load();
            }
          }
        });

    // Applies all current preference values now that the pager exists, so the search bar setting
    // reaches it.
    updatePreferences();
    setHasOptionsMenu(true);

    return mLaunchablesContainer;
  }

  /**
   * Any layout change clears the cached hidden translation, because that value is derived from the
   * container height and must follow rotation or resizing.
   */
  @TargetApi(11)
  private void setContainerLayoutChangeListener() {
    View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {

      @Override
      public void onLayoutChange(
          View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mHiddenMenuYTranslationCached = CACHED_INT_UNSET;
      }
    };

    mLaunchablesContainer.addOnLayoutChangeListener(layoutListener);
  }

  /**
   * Closes the action dialog when the fragment pauses so it is not left showing on return.
   */
  @Override
  public void onPause() {
    super.onPause();

    // Dismiss the dialog if it is showing.
    if (mLaunchablesActionDialog.isShowing()) {
      mLaunchablesActionDialog.dismiss();
    }
  }

  /**
   * Invalidates the apps page only when the pager reports a live wallpaper change, then closes any
   * open folder at once, without animation.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Redraw the apps page if the live wallpaper was updated.
    if (mLaunchablesPager.updateLiveWallpaper()) {
      mAppsPageView.invalidate();
    }

    // Close folder view
    closeFolderIfOpen(false);
  }

  /**
   * Handles the create-shortcut result: -1 is Android's RESULT_OK, so cancelled or failed results
   * are dropped, and the shortcut is added at the slot saved during the long press unless that
   * cell was filled meanwhile.
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (resultCode != -1) {
      return;
    }

    switch (requestCode) {
      case CREATE_SHORTCUT_REQUEST:
        // Reads back the page, x and y that onLongPress stored just before launching the
        // create-shortcut screen.
        int page = mCreateShortcutPosition[0];
        int x = mCreateShortcutPosition[1];
        int y = mCreateShortcutPosition[2];
        CellLayout cellLayout = mLaunchablesPager.getCellLayoutByIndex(page);
        // The cell may have been filled while the other screen was open, so it is checked again
        // and a message is shown instead of adding on top.
        if (cellLayout.getChildAt(x, y) != null) {
          Toast.makeText(
              getContext(), "No space left at the current location. Please try again.",
              Toast.LENGTH_SHORT).show();
        } else {
          mLaunchablesModel.addShortcutFromIntent(data, -100L,
              page, x, y, true, true);
        }
        break;

    }

  }

  /**
   * Returns true when the back press was consumed. Order of checks: leave page management, then
   * finish folder name editing, then close an open folder, then bring a hidden menu back to
   * center; only a centered menu with nothing else to undo returns false.
   */
  public boolean onBackPressed() {
    boolean result = true;
    if (mLaunchablesPager.isManagingPages()) {
      resetPagerScaleState();
    } else if (mFolderView.isEditingName()) {
      mFolderView.finishEditingFolderName();
    } else if (!mFolderView.isFinishingEditingFolderName() && !closeFolderIfOpen(true)) {
      // Dismiss the menu first, fall back to normal behavior otherwise.
      if (!isMenuAtCenter()) {
        returnToCenter(0);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Takes over Home button functionality.
   *
   * @return true if the event was handled, or false if it should be handled
   *         by the default handler.
   */
  public boolean onHomePressed(boolean alreadyRunning) {
    // Returns true when consumed; alreadyRunning selects instant changes instead of animations and
    // stops the pager from being scrolled back to the first page.
    boolean result = true;

    /*
     * Behavior guide for Home button:
     *  - if menu is not already at the center
     *    - return to center
     *  - else
     *    - dismiss the dialog, if it is showing
     *    - else leave the manage pages mode if active
     *    - else if folder open
     *        - closing folder
     *    - else
     *      - scroll to left
     *        - if already left
     *          - fall back to default behavior
     */

    // Reveal the menu if it is currently hidden.
    if (!isMenuAtCenter()) {
      // When the app was already in front the menu jumps to center; otherwise it springs there
      // from rest.
      if (alreadyRunning) {
        centerWithoutAnimation();
      } else {
        returnToCenter(0);
      }
    } else if (mLaunchablesActionDialog.isShowing()) {
      // Dismiss the dialog if it is showing.
      mLaunchablesActionDialog.dismiss();
    } else if (mLaunchablesPager.isManagingPages()) {
      resetPagerScaleState();
    } else if (!closeFolderIfOpen(!alreadyRunning)) {

      // Scroll the pager to the left if it is not already
      // on the far left panel.
      if (!alreadyRunning && mLaunchablesPager.getCurrentItem() != 0) {
        mLaunchablesPager.setCurrentItem(0, true);
      } else {
        result = false;
      }
    }

    return result;
  }

  /**
   * Adds the two items with the same labels as the action dialog; onPrepareOptionsMenu shows them
   * only while the menu is centered.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    menu.add(0, CHANGE_WALLPAPER_ITEM_ID, 0, mDialogItemLabels.get(0));
    menu.add(0, MANAGE_PAGES_ITEM_ID, 0, mDialogItemLabels.get(1));
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Make sure items are hidden if launchables is not open
    menu.findItem(CHANGE_WALLPAPER_ITEM_ID).setVisible(mMenuAtCenter);
    menu.findItem(MANAGE_PAGES_ITEM_ID).setVisible(mMenuAtCenter);
  }

  /**
   * Handles the two menu ids the same way the action dialog does and passes any other id to the
   * base class.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    boolean result = true;
    switch (menuItem.getItemId()) {
    case CHANGE_WALLPAPER_ITEM_ID:
      onChangeWallpaper();
      break;
    case MANAGE_PAGES_ITEM_ID:
      onManagePages();
      break;
    default:
      result = super.onOptionsItemSelected(menuItem);
      break;
    }
    return result;
  }

  /**
   * Wraps the set-wallpaper intent in a chooser so the user picks the wallpaper app.
   */
  private void onChangeWallpaper() {
    Intent wallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
    Intent chooser = Intent.createChooser(wallpaper, getResources().getString(
        R.string.wallpaper_chooser));
    mSecureContextHelper.startExternalActivity(chooser, getActivity());
  }

  /**
   * Does nothing when page management is turned off, because applyPagerScaleAnimation checks that
   * flag.
   */
  private void onManagePages() {
    applyPagerScaleAnimation(LaunchablesPager.PagerState.MANAGE_PAGES);
  }

  public boolean isSearchBarEnabled() {
    return mIsSearchBarEnabled;
  }

  public boolean shouldMaintainState() {
    return mShouldMaintainState;
  }

  public boolean isFoldersEnabled() {
    return mIsFoldersEnabled;
  }

  public boolean isManagePagesEnabled() {
    return mIsManagePagesEnabled;
  }

  public boolean isActionDialogEnabled() {
    return mIsActionDialogEnabled;
  }

  /**
   * Re-reads only the changed key; keys outside the eight handled here are ignored.
   */
  private void onPreferenceChanged(PrefKey prefKey) {
    if (LaunchablesPreferences.PREF_LAUNCHABLES_DEBUG.equals(prefKey)) {
      updateDebugPreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_MAINTAIN_STATE.equals(prefKey)) {
      updateMaintainStatePreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_SEARCH_BAR.equals(prefKey)) {
      updateSearchBarPreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_STATUS_BAR.equals(prefKey)) {
      updateStatusBarPreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_CUSTOM_SHORTCUTS.equals(prefKey)) {
      updateCustomShortcutsPreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS.equals(prefKey)) {
      updateFoldersPreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES.equals(prefKey)) {
      updateManagePagesPreference();
    } else if (LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG.equals(prefKey)) {
      updateActionDialogPreference();
    }
  }

  /**
   * Writes the static DEBUG flag, so the value applies to every instance of this class.
   */
  private void updateDebugPreference() {
    DEBUG = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_DEBUG,
        LaunchablesPreferences.PREF_LAUNCHABLES_DEBUG_DEFAULT);
  }

  private void updateMaintainStatePreference() {
    mShouldMaintainState = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_MAINTAIN_STATE,
        LaunchablesPreferences.PREF_LAUNCHABLES_MAINTAIN_STATE_DEFAULT);
  }

  /**
   * The default is the injected search bar flag rather than a preference constant; the pager is
   * null before onCreateView and after onDestroyView, so the value is then read but not applied.
   */
  private void updateSearchBarPreference() {
    boolean showSearchBar = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_SEARCH_BAR,
        isSearchBarEnabled());
    if (mLaunchablesPager != null) {
      mLaunchablesPager.setShowSearchBar(showSearchBar);
    }
  }

  /**
   * Toggles the activity window between forced non-fullscreen and fullscreen; each branch sets one
   * flag and clears the other so the two never conflict.
   */
  private void updateStatusBarPreference() {
    boolean showStatusBar = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_STATUS_BAR,
        LaunchablesPreferences.PREF_LAUNCHABLES_SHOW_STATUS_BAR_DEFAULT);
    Window activityWindow = getActivity().getWindow();
    if (showStatusBar) {
      activityWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      activityWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      activityWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
  }

  private void updateCustomShortcutsPreference() {
    mIsCustomShortcutsEnabled = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_CUSTOM_SHORTCUTS,
        LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_CUSTOM_SHORTCUTS_DEFAULT);
  }

  private void updateFoldersPreference() {
    mIsFoldersEnabled = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS,
        LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS_DEFAULT);
  }

  private void updateManagePagesPreference() {
    mIsManagePagesEnabled = mFbSharedPreferences.getBoolean(
        LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES,
        LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES_DEFAULT);
  }

  private void updateActionDialogPreference() {
    mIsActionDialogEnabled =
        mFbSharedPreferences.getBoolean(
            LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG,
            LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG_DEFAULT);
  }

  /**
   * Reads all eight watched preferences in one pass; called from onCreateView once the pager
   * exists.
   */
  private void updatePreferences() {
    updateDebugPreference();
    updateMaintainStatePreference();
    updateSearchBarPreference();
    updateStatusBarPreference();
    updateCustomShortcutsPreference();
    updateFoldersPreference();
    updateManagePagesPreference();
    updateActionDialogPreference();
  }

  /**
   * Calculates the shortcuts panel page content height if there were
   * {@code countY} rows.
   */
  public int getPagerShortcutsContentHeight(int countY) {
    Resources res = getResources();
    int cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
    // The row gap depends on the row count of the optimal shortcuts grid (element 1 of the
    // returned size), not on countY.
    int[] gridSize = mLaunchablesUiUtil.getOptimalShortcutsGridSize(getContext());
    int hGap = mLaunchablesUiUtil.getOptimalHeightGap(getContext(), gridSize[1]);
    Rect padding = new Rect(
        res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_top_padding),
        res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_bottom_padding));
    return getContentHeight(countY, cellHeight, hGap, padding);
  }

  /**
   * Calculates the apps panel page content height if there were
   * {@code countY} rows.
   */
  public int getPagerAppsContentHeight(int countY) {
    Resources res = getResources();
    int cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
    int[] gridSize = mLaunchablesUiUtil.getOptimalShortcutsGridSize(getContext());
    int hGap = mLaunchablesUiUtil.getOptimalHeightGap(getContext(), gridSize[1]);
    Rect padding = new Rect(
        res.getDimensionPixelSize(R.dimen.launchables_apps_panel_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_apps_panel_top_padding),
        res.getDimensionPixelSize(R.dimen.launchables_apps_panel_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_apps_panel_bottom_padding));
    return getContentHeight(countY, cellHeight, hGap, padding);
  }

  /**
   * Calculates the dock height if there was 1 row.
   */
  public int getDockContentHeight() {
    Resources res = getResources();
    int cellHeight = res.getDimensionPixelSize(R.dimen.dock_cell_height);
    int[] gridSize = mLaunchablesUiUtil.getOptimalShortcutsGridSize(getContext());
    int hGap = mLaunchablesUiUtil.getOptimalHeightGap(getContext(), gridSize[1]);
    Rect padding = new Rect(
        res.getDimensionPixelSize(R.dimen.launchables_dock_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_dock_top_padding),
        res.getDimensionPixelSize(R.dimen.launchables_dock_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_dock_bottom_padding));
    return getContentHeight(1, cellHeight, hGap, padding);
  }

  /**
   * Calculates the folder view cell layout height if there were
   * {@code countY} rows.
   */
  public int getFolderContentHeight(int countY) {
    Resources res = getResources();
    int cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
    int[] gridSize = mLaunchablesUiUtil.getOptimalShortcutsGridSize(getContext());
    int hGap = mLaunchablesUiUtil.getOptimalHeightGap(getContext(), gridSize[1]);
    Rect padding = new Rect(
        res.getDimensionPixelSize(R.dimen.launchables_folder_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_folder_topbottom_padding),
        res.getDimensionPixelSize(R.dimen.launchables_folder_leftright_padding),
        res.getDimensionPixelSize(R.dimen.launchables_folder_topbottom_padding));
    return getContentHeight(countY, cellHeight, hGap, padding);
  }

  /**
   * Height is rows times cell height plus one gap between each pair of rows plus top and bottom
   * padding; for example 4 rows of 100 px with a 10 px gap and padding 20 and 30 gives 400 + 30 +
   * 50 = 480. With countY 0 the gap term becomes -hGap.
   */
  private int getContentHeight(int countY, int cellHeight, int hGap, Rect padding) {
    return countY * cellHeight + (countY - 1) * hGap +
        padding.top + padding.bottom;
  }

  /**
   * Half the container height rounded up: a height of 1001 gives 501 and 1000 gives 500. Menu
   * positions at or below this line count as closer to hidden.
   */
  private int getContainerMiddlePosition() {
    // Round up (for odd edge case)
    return (mLaunchablesContainer.getHeight() + 1) / 2;
  }

  /**
   * Detaches touch handling, parks the spring at the hidden position, then destroys the spring and
   * releases the views; mIsFinishing is set first so any gesture callback still in flight is
   * ignored.
   */
  @Override
  public void onDestroyView() {
    mIsFinishing = true;
    mLaunchablesContainer.setInterceptor(null);
    mLaunchablesContainer.setOnTouchListener(null);
    // The spring is stopped before its listener is removed and it is destroyed, so no further
    // updates reach the views being released.
    cancelRevealHideSpring(getHiddenMenuYTranslation());
    mRevealHideSpring.removeListener(mRevealHideSpringListener);
    mSpringSystem.destroySpring(mRevealHideSpring);
    mRevealHideSpring = null;
    mLaunchablesContainer = null;
    mLaunchablesMenu = null;
    mLaunchablesDock = null;
    mLaunchablesPager.finish();
    mLaunchablesPager = null;
    mPagesIndicator = null;
    mDockBar = null;
    mFolderView.finish();
    mFolderView = null;

    super.onDestroyView();
  }

  /**
   * Unregisters the preference listener and drops it; the null listener also stops the delayed
   * registration from onCreate if that has not run yet.
   */
  @Override
  public void onDestroy() {
    if (mFbSharedPreferences != null) {
      mFbSharedPreferences.unregisterOnSharedPreferenceChangeListener(
          PREF_KEYS, mOnSharedPreferenceChangeListener);
    }
    mOnSharedPreferenceChangeListener = null;
    super.onDestroy();
  }

  public LaunchablesPager getPager() {
    return mLaunchablesPager;
  }

  public DragLayer getDragLayer() {
    return mDragLayer;
  }

  public DragController getDragController() {
    return mDragController;
  }

  public LaunchablesSoundPlayer getSoundPlayer() {
    return mSoundPlayer;
  }

  /**
   * Dragging is refused once the view is destroyed (pager null) and while the pager is still
   * loading apps or shortcuts.
   */
  public boolean isDraggingEnabled() {
    return mLaunchablesPager != null && !mLaunchablesPager.isLoadingAppsOrShortcuts();
  }

  public void showOutOfSpaceMessage() {
    Toast.makeText(getContext(), R.string.out_of_space, Toast.LENGTH_SHORT).show();
  }

  /**
   * Returns whether a folder was open; the callers use false to fall through to their next back or
   * home action.
   */
  public boolean closeFolderIfOpen(boolean animate) {
    boolean closed = false;
    if (mFolderView.isOpen()) {
      mFolderView.startCloseFolder(null, animate);
      closed = true;
    }
    return closed;
  }

  /**
   * The listener is created once and reused; each call builds a new spring and attaches it.
   */
  private void createRevealHideSpring() {
    if (mRevealHideSpringListener == null) {
      mRevealHideSpringListener = new SimpleSpringListener() {
        @Override
        public void onSpringAtRest(Spring spring) {
          // mMenuAtCenter was set when the animation started, so at rest it tells which way the
          // menu just moved and which after-callback to send; after hiding, the pager is also
          // reset.
          if (mMenuAtCenter) {
            if (mLaunchablesFragmentListener != null) {
              mLaunchablesFragmentListener.onAfterLaunchablesMenuAppear(mLaunchablesMenu);
            }
          } else {
            // Reset the pager to the main page
            mLaunchablesPager.resetPagerIfNeeded(true);

            if (mLaunchablesFragmentListener != null) {
              mLaunchablesFragmentListener.onAfterLaunchablesMenuDisappear(mLaunchablesMenu);
            }
          }
        }

        // Each frame passes the current and end values and the overshoot state so setMenuPosition
        // can hold the fades steady while the spring overshoots.
        @Override
        public void onSpringUpdate(Spring spring) {
          setMenuPosition(
              (int) spring.getCurrentValue(),
              (int) spring.getEndValue(),
              spring.isOvershooting());
        }
      };
    }
    mRevealHideSpring = mSpringSystem.createSpring()
        .setRestDisplacementThreshold(LAUNCHABLES_REST_DISPLACEMENT_THRESHOLD_PX)
        .setRestSpeedThreshold(LAUNCHABLES_REST_SPEED_THRESHOLD_PPS)
        .setSpringConfig(LaunchablesSpringConfig.LAUNCHABLES_REVEAL_HIDE_SPRING)
        .addListener(mRevealHideSpringListener);
  }

  /**
   * Returns the translation position of the launchables menu.
   */
  public int getMenuPosition() {
    // The menu's vertical translation in pixels: 0 when centered, and growing toward the hidden
    // translation as it slides down.
    return (int) ViewHelper.getTranslationY(mLaunchablesMenu);
  }

  /**
   * Set the translation position of the launchables menu.
   */
  public void setMenuPosition(int position) {
    // Moves the menu without overshoot, using the position as its own end value.
    setMenuPosition(position, position, false);
  }

  /**
   * Set the translation position of the launchables menu.
   */
  public void setMenuPosition(int position, int endPosition, boolean isOvershooting) {
    // Clamps to the range from 0 (centered) to the hidden translation, so drags and spring
    // overshoot cannot push the menu past either end.
    position = Math.min(Math.max(0, position), getHiddenMenuYTranslation());

    // When the clamped position equals the current translation nothing is redrawn, which skips
    // repeated frames while the spring sits at a bound.
    if (getMenuPosition() != position) {
      // Translate the menu.
      ViewHelper.setTranslationY(mLaunchablesMenu, position);

      // Animate the dock and page indicator.
      float dockStartTranslationY = getHiddenDockYTranslation();
      float dockAnimationRange = getDockHideAnimationRange();
      float offsetForTranslationY;

      // During overshoot the fades use the end position so the indicator and drag handle do not
      // flicker as the menu bounces past its target.
      if (isOvershooting) {
        offsetForTranslationY = Math.abs(endPosition);
      } else {
        offsetForTranslationY = Math.abs(position);
      }

      // Animate the pages indicator.
      ViewHelper.setTranslationY(mPagesIndicator, -position);

      // The page indicator fades out linearly over its threshold; for a 100 px threshold and an
      // offset of 40 px the alpha is 0.6, and beyond the threshold it stays at 0.
      if (offsetForTranslationY <= mFadePageIndicatorThresholdPx) {
        float alpha = Math.max(0, 1f - offsetForTranslationY / mFadePageIndicatorThresholdPx);
        ViewHelper.setAlpha(mPagesIndicator, alpha);
      } else {
        ViewHelper.setAlpha(mPagesIndicator, 0);
      }

      // Animate the drag handle indicator inside wallpaper.
      if (offsetForTranslationY <= mFadeDragHandleIndicatorThresholdPx) {
        // The drag handle fades in over its own threshold, the reverse of the page indicator:
        // offset 0 gives alpha 0 and the threshold or more gives 1.
        float alpha = Math.max(0, offsetForTranslationY / mFadeDragHandleIndicatorThresholdPx);
        mWallpaperView.setDragHandleAlpha(alpha);
      } else {
        mWallpaperView.setDragHandleAlpha(1f);
      }

      // Animate the dock.
      float t = Math.max(0, Math.min(1, position / dockAnimationRange));
      // The dock keeps pace with the screen while t rises from 0 to 1 across the dock range,
      // adding up to its start offset; for range 50, position 25 and start offset 80, t is 0.5 and
      // the dock translation is -25 + 40 = 15.
      ViewHelper.setTranslationY(mLaunchablesDockContainer, -position + (dockStartTranslationY * t));

      // Redraw the apps page.
      mAppsPageView.invalidate();
    }
  }

  /**
   * Sets listener for Launchables events.
   * <p>
   * Only one listener is supported at a time. {@code null} listener removes
   * any previously set.
   */
  public void setLaunchablesFragmentListener(@Nullable LaunchablesFragmentListener listener) {
    // Replaces any previous listener; every call site checks it for null before use.
    mLaunchablesFragmentListener = listener;
  }

  /**
   * Animates the menu back to the center position.
   */
  public void returnToCenter(float initialVelocity) {
    // Does nothing once the view is destroyed. The spring is stopped at the present position
    // before the before-appear callback, then restarted from that position toward 0 with the given
    // velocity.
    if (mLaunchablesContainer != null) {
      mMenuAtCenter = true;

      cancelRevealHideSpring(getMenuPosition());
      if (mLaunchablesFragmentListener != null) {
        mLaunchablesFragmentListener.onBeforeLaunchablesMenuAppear(mLaunchablesMenu);
      }
      mLaunchablesContainer.setVisibility(View.VISIBLE);
      // Starting from the present translation lets a drag or interrupted animation continue
      // smoothly instead of jumping.
      mRevealHideSpring.setCurrentValue(getMenuPosition());
      mRevealHideSpring.setEndValue(0);
      mRevealHideSpring.setVelocity(initialVelocity);
    }
  }

  /**
   * Moves the menu to the center position immediately, without animation.
   */
  public void centerWithoutAnimation() {
    // Sends the before and after appear callbacks around an instant move to 0; the spring is
    // parked at 0 so no later update moves the menu again.
    if (mLaunchablesContainer != null) {
      mMenuAtCenter = true;
      if (mLaunchablesFragmentListener != null) {
        mLaunchablesFragmentListener.onBeforeLaunchablesMenuAppear(mLaunchablesMenu);
      }
      mLaunchablesPager.resetPagerIfNeeded(false);
      mLaunchablesContainer.setVisibility(View.VISIBLE);
      setMenuPosition(0);
      cancelRevealHideSpring(0);
      if (mLaunchablesFragmentListener != null) {
        mLaunchablesFragmentListener.onAfterLaunchablesMenuAppear(mLaunchablesMenu);
      }
    }
  }

  /**
   * Returns the menu to the hidden (off-screen) position.
   */
  public void returnToHidden(float initialVelocity) {
    // Unlike returnToCenter, this has no null check on the container, so it relies on the view
    // still existing.
    mMenuAtCenter = false;
    if (mLaunchablesActionDialog.isShowing()) {
      mLaunchablesActionDialog.dismiss();
    }
    cancelRevealHideSpring(getMenuPosition());
    if (mLaunchablesFragmentListener != null) {
      mLaunchablesFragmentListener.onBeforeLaunchablesMenuDisappear(mLaunchablesMenu);
    }
    mLaunchablesContainer.setVisibility(View.VISIBLE);
    // Target is the cached hidden translation, computed from the container height the first time
    // it is needed after a layout change.
    int finalPosition = getHiddenMenuYTranslation();
    mRevealHideSpring.setCurrentValue(getMenuPosition());
    mRevealHideSpring.setEndValue(finalPosition);
    mRevealHideSpring.setVelocity(initialVelocity);
  }

  /**
   * Returns the menu to the hidden (off-screen) position immediately,
   * without animation.
   */
  public void hideWithoutAnimation() {
    // Closes the dialog, resets the pager instantly, and moves and parks the menu at the hidden
    // translation, sending the before and after disappear callbacks.
    mMenuAtCenter = false;
    if (mLaunchablesActionDialog.isShowing()) {
      mLaunchablesActionDialog.dismiss();
    }

    if (mLaunchablesFragmentListener != null) {
      mLaunchablesFragmentListener.onBeforeLaunchablesMenuDisappear(mLaunchablesMenu);
    }
    mLaunchablesPager.resetPagerIfNeeded(false);
    int finalPosition = getHiddenMenuYTranslation();
    setMenuPosition(finalPosition);
    cancelRevealHideSpring(finalPosition);

    if (mLaunchablesFragmentListener != null) {
      mLaunchablesFragmentListener.onAfterLaunchablesMenuDisappear(mLaunchablesMenu);
    }
  }

  /**
   * Stops the spring by placing it at the given position and marking it at rest, so any running
   * animation halts there.
   */
  private void cancelRevealHideSpring(int position) {
    mRevealHideSpring.setCurrentValue(position);
    mRevealHideSpring.setAtRest();
  }

  /*
   * Gets whether or not the menu is centered.
   */
  public boolean isMenuAtCenter() {
    return mMenuAtCenter;
  }

  /*
   * Gets whether or not the menu is hidden.
   */
  public boolean isMenuHidden() {
    return !mMenuAtCenter;
  }

  /**
   * Gets the menu's vertical translation when it is in the hidden state.
   */
  private int getHiddenMenuYTranslation() {
    // Computed lazily and cached; the layout change listener resets the cache, so the value
    // follows the container height minus the offset resource.
    if (mHiddenMenuYTranslationCached == CACHED_INT_UNSET) {
      Resources resources = getResources();
      int translationOffset = resources.getDimensionPixelSize(
          R.dimen.launchables_hidden_menu_translation_offset);
      mHiddenMenuYTranslationCached = (mLaunchablesContainer.getHeight() - translationOffset);
    }
    return mHiddenMenuYTranslationCached;
  }

  /**
   * Gets the Dock's vertical translation when it starts animation.
   */
  private int getHiddenDockYTranslation() {
    // The dock's start offset is the dock height resource, read once and kept for the fragment's
    // lifetime.
    if (mHiddenDockYTranslationCached == CACHED_INT_UNSET) {
      Resources resources = getResources();
      mHiddenDockYTranslationCached = resources.getDimensionPixelSize(R.dimen.launchables_dock_height);
    }
    return mHiddenDockYTranslationCached;
  }

  /**
   * Gets Dock's animation range in pixels.
   */
  private int getDockHideAnimationRange() {
    // The dock animation range is the sum of the page indicator bottom margin, its height and the
    // shortcuts panel bottom padding, read once.
    if (mDockHideAnimationRangeCached == CACHED_INT_UNSET) {
      Resources resources = getResources();
      mDockHideAnimationRangeCached =
          resources.getDimensionPixelSize(R.dimen.pages_indicator_bottom_margin) +
              resources.getDimensionPixelSize(R.dimen.pages_indicator_height) +
              resources.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_bottom_padding);
    }
    return mDockHideAnimationRangeCached;
  }

  /**
   * Dispatches on the item's runtime type: apps and shortcuts start activities, folders open in
   * the pager, and any other type is ignored.
   */
  public void launchItemInfo(View cell, ItemInfo itemInfo, int currentPage) {
    if (itemInfo instanceof ApplicationInfo) {
      launchApplication(cell, ((ApplicationInfo) itemInfo));
    } else if (itemInfo instanceof ShortcutInfo) {
      launchShortcut(cell, ((ShortcutInfo) itemInfo), currentPage);
    } else if (itemInfo instanceof FolderInfo) {
      openFolder(cell, ((FolderInfo) itemInfo));
    }
  }

  /**
   * Notifies the fragment listener and logs the launch before starting the activity, with the
   * intent carrying the tapped view's screen bounds.
   */
  public void launchApplication(View cell, ApplicationInfo applicationInfo) {
    onBeforeLaunchingApplication(applicationInfo.intent);
    mDashInteractionLogger.reportEvent(new LaunchablesEventTypes.LaunchApplicationEvent(applicationInfo));
    startExternalActivitySafely(prepareIntentForLaunch(cell, applicationInfo.intent));
  }

  public void launchShortcut(View cell, ShortcutInfo shortcutInfo, int page) {
    onBeforeLaunchingApplication(shortcutInfo.intent);
    mDashInteractionLogger.reportEvent(new LaunchablesEventTypes.LaunchShortcutEvent(shortcutInfo, page));
    startExternalActivitySafely(prepareIntentForLaunch(cell, shortcutInfo.intent));
  }

  /**
   * Folders open inside the pager, so no activity is started and no before-launch callback is
   * sent.
   */
  public void openFolder(View cell, FolderInfo folderInfo) {
    mDashInteractionLogger.reportEvent(new LaunchablesEventTypes.OpenFolderEvent(folderInfo));
    mLaunchablesPager.openFolder(cell, folderInfo);
  }

  /**
   * Does nothing when page management is disabled. Entering page management also turns icon
   * selection off, and any other state turns it back on.
   */
  public void applyPagerScaleAnimation(LaunchablesPager.PagerState nextState) {
    if (isManagePagesEnabled()) {
      // animate pager scaling and reorder
      mLaunchablesPager.setPagerState(nextState, true);

      IconView.setIsSelectionEnabled(
          nextState != LaunchablesPager.PagerState.MANAGE_PAGES);
    }
  }

  public void resetPagerScaleState() {
    applyPagerScaleAnimation(LaunchablesPager.PagerState.NORMAL);
  }

  /**
   * Fills and returns the given rectangle with the pager's screen bounds, so raw event coordinates
   * can be tested against it.
   */
  private Rect getLaunchablesPagerLocationOnScreen(Rect result) {
    int[] loc = new int[2];
    mLaunchablesPager.getLocationOnScreen(loc);
    result.set(loc[0], loc[1], loc[0] + mLaunchablesPager.getWidth(), loc[1] + mLaunchablesPager.getHeight());
    return result;
  }

  private void moveToNearestPageAndResetPagerScaleState(MotionEvent e) {
    // -1 means no page is near the touch point; the pager then stays on its current item before
    // page management is left.
    int newPageIndex = mLaunchablesPager.getNearestPageIndex((int) e.getX(), (int) e.getY());
    mLaunchablesPager.setCurrentItem(newPageIndex == -1 ?
        mLaunchablesPager.getCurrentItem() : newPageIndex, true);
    resetPagerScaleState();
  }

  /**
   * Copies the intent and sets its source bounds to the tapped view's screen rectangle, leaving
   * the item's stored intent unchanged.
   */
  private Intent prepareIntentForLaunch(View v, Intent intent) {
    int pos[] = new int[2];
    v.getLocationOnScreen(pos);
    Intent preparedIntent = new Intent(intent);
    preparedIntent.setSourceBounds(
        new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
    return preparedIntent;
  }

  void onBeforeLaunchingApplication(Intent intent) {
    if (mLaunchablesFragmentListener != null) {
      mLaunchablesFragmentListener.onBeforeLaunchingApplication(intent);
    }
  }

  /**
   * Any exception from launching is caught and logged with the intent, so a bad shortcut or
   * removed app does not crash the fragment.
   */
  public void startExternalActivitySafely(Intent intent) {
    try {
      mExternalIntentHandler.launchExternalIntent(intent, getContext());
    } catch (Exception e) {
      BLog.e(TAG, "Failed to start activity for intent: " + intent);
    }
  }

  /**
   * The result returns to this fragment's onActivityResult under the create-shortcut request code.
   */
  private void launchCreateShortcutActivity() {
    Intent intent = new Intent(getContext(), CreateShortcutActivity.class);
    mExternalIntentHandler.launchExternalIntentForResult(intent, CREATE_SHORTCUT_REQUEST, this);
  }

  /**
   * While the menu is hidden, the apps page underneath is the active grid; otherwise it is the
   * pager's current grid.
   */
  private CellLayout getCurrentCellLayout() {
    return isMenuHidden()
        ? mAppsPageView.getCellLayout()
        : mLaunchablesPager.getCurrentCellLayout();
  }

  /**
   * Same choice as above, but the pager grid ignores the dock and any open folder; used to test
   * whether a touch landed on the page grid.
   */
  private CellLayout getCurrentCellLayoutIgnoreDockAndFolders() {
    return isMenuHidden()
        ? mAppsPageView.getCellLayout()
        : mLaunchablesPager.getCurrentCellLayoutIgnoreDockAndFolders();
  }

  /**
   * The selected cell comes from the apps page when the menu is hidden and from the pager
   * otherwise.
   */
  private View getSelectedCell() {
    return isMenuHidden() ? mAppsPageView.getSelectedCell() : mLaunchablesPager.getSelectedCell();
  }

  /**
   * Turns detector callbacks into menu actions: vertical drags move the menu, flings finish the
   * move, long presses start icon or page drags or open the action dialog, taps leave page
   * management, and pinches enter or leave it.
   */
  private class LaunchablesGestureListener extends GestureDetector.SimpleOnGestureListener
    implements ScaleGestureDetector.OnScaleGestureListener {

    @Override
    public void onLongPress(MotionEvent e) {
      // A long press is ignored during teardown, while loading, while the menu is being dragged,
      // or when this gesture was already marked as unable to drag.
      if (mIsFinishing || !isDraggingEnabled() || mIsBeingDragged || mUnableToDrag) {
        return;
      }
      boolean menuAtCenter = isMenuAtCenter();
      // With the menu hidden, a long press inside the pager's bounds only blocks dragging;
      // otherwise it falls through to page dragging or icon handling.
      if (!menuAtCenter &&
          getLaunchablesPagerLocationOnScreen(mTempRect).contains((int) e.getRawX(), (int) e.getRawY())) {
        mUnableToDrag = true;
      } else if (mLaunchablesPager.isManagingPages()) {
        // In page management a long press picks up the page nearest the touch, provided the index
        // is valid and no other drag is running.
        int nearestPageIndex = mLaunchablesPager.getNearestPageIndex((int) e.getX(), (int) e.getY());
        if (nearestPageIndex >= 0 && nearestPageIndex < mLaunchablesPager.getPageCount() &&
            !mDragController.isDragging()) {
          mLaunchablesPager.startPageDrag(nearestPageIndex);
        }
      } else {
        // The cell layout's tag holds the cell under the touch; a non-null cell means an icon was
        // long-pressed.
        CellLayout cellLayout = getCurrentCellLayout();
        CellLayout.CellInfo longClickCellInfo = (CellLayout.CellInfo) cellLayout.getTag();
        if (longClickCellInfo != null && longClickCellInfo.cell != null) {
          if (!mDragController.isDragging()) {
            // Marking the gesture unable to drag keeps later scrolls from moving the menu while
            // the icon drag runs.
            mUnableToDrag = true;
            IconView.clearAllSelected();
            // When centered the drag records the pager page; when hidden the menu is sprung back
            // to center before the drag starts.
            if (menuAtCenter) {
              longClickCellInfo.page = mLaunchablesPager.getCurrentItem();
            } else {
              returnToCenter(0);
            }
            mLaunchablesPager.startDrag(longClickCellInfo);
          }
        } else if (menuAtCenter) {
          // Long press on an empty spot of the centered menu shows the action dialog if enabled,
          // otherwise opens the create-shortcut screen if custom shortcuts are enabled.
          if (mIsActionDialogEnabled) {
            mLaunchablesActionDialog.show();
          } else if (mIsCustomShortcutsEnabled) {
            // Finds the grid cell nearest the touch and saves the page and cell so
            // onActivityResult knows where to put the new shortcut.
            int[] result = new int[2];
            cellLayout.findNearestArea((int) e.getX(), (int) e.getY(), result);

            mCreateShortcutPosition[0] = mLaunchablesPager.getCurrentItem();
            mCreateShortcutPosition[1] = result[0];
            mCreateShortcutPosition[2] = result[1];
            launchCreateShortcutActivity();
          }
        }
      }
    }

    /**
     * Returns true while the gesture drags the menu; the first movement past the slop decides that
     * through checkForDragging.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      boolean handled = false;
      // Missing events, a blocked gesture, an active pinch and page management all leave the
      // scroll for other handlers.
      if (e1 == null || e2 == null || mUnableToDrag || mIsBeingScaled || mLaunchablesPager.isManagingPages()) {
        return handled;
      }
      if (mIsBeingDragged || mIsBeingScaled || checkForDragging(e1, e2)) {
        if (mIsBeingDragged) {
          // distanceY is the finger movement since the previous scroll event, with downward
          // movement negative, so subtracting it moves the menu with the finger.
          float currentDragPosition = ViewHelper.getTranslationY(mLaunchablesMenu);
          setMenuPosition(Math.round(currentDragPosition - distanceY));
        }
        handled = true;
      }
      return handled;
    }

    /**
     * Decides once per gesture whether it drags the menu; once decided, later calls return true at
     * once.
     */
    private boolean checkForDragging(MotionEvent e1, MotionEvent e2) {
      Preconditions.checkNotNull(e1);
      Preconditions.checkNotNull(e2);

      if (mIsBeingDragged || mIsBeingScaled) {
        return true;
      }

      // Uses total movement from the down event; for a 3 px move with an 8 px slop the answer
      // stays undecided and is asked again on the next scroll.
      float x = e2.getX() - e1.getX();
      float y = e2.getY() - e1.getY();
      double distance = Math.sqrt((x * x) + (y * y));
      // Below the slop the gesture is still undecided, so no flag is set and a later scroll can
      // still start a drag.
      if (distance < mTouchSlop) {
        return false;
      }
      // Once the finger has moved past the slop, any icon highlight is dropped since the gesture
      // is no longer a tap.
      IconView.clearAllSelected();

      // Only gestures steeper than 30 degrees from horizontal drag the menu
      double angle = Math.toDegrees(Math.atan(Math.abs(y / x)));
      // The angle is taken from the total movement: x 10 and y 10 gives 45 degrees and drags,
      // while x 20 and y 5 gives about 14 degrees and blocks the gesture; a purely vertical move
      // gives 90 degrees.
      if (!getLaunchablesPagerLocationOnScreen(mTempRect).contains((int) e1.getRawX(), (int) e1.getRawY())
          || (angle < 30.0)) {
        mUnableToDrag = true;
        return false;
      }

      // From here on onScroll moves the menu and onFling chooses its final position.
      mIsBeingDragged = true;
      return true;
    }

    /**
     * Flings only matter while the menu is dragged. For velocity 500 down with the menu at or
     * below the middle it hides; for 500 up it hides only if the menu is at or below the middle;
     * speeds above 1000 go the fling's way.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean flingHandled = false;
      boolean hideMenu = false;
      if (mIsBeingDragged) {
        // Downward fling: hides when fast enough or when the menu is already past the middle line.
        if (velocityY > 0) { // Flinging down to dismiss
          hideMenu = velocityY > LAUNCHABLES_DISMISS_THRESHOLD_PPS ||
              getMenuPosition() >= getContainerMiddlePosition();
        } else { // Flinging up to show
          // Upward fling: a fast one always centers; a slow one hides only when the menu is at or
          // below the middle.
          hideMenu = !(-velocityY > LAUNCHABLES_DISMISS_THRESHOLD_PPS)
              && getMenuPosition() >= getContainerMiddlePosition();
        }
        if (hideMenu) {
          returnToHidden(velocityY);
        } else {
          returnToCenter(velocityY);
        }
        flingHandled = true;
      }
      return flingHandled;
    }

    /**
     * In page management a double tap picks the nearest page and leaves that mode, unless the
     * scale animation is still running.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      boolean doubleTapHandled = false;
      if (mLaunchablesPager.isManagingPages() && !mLaunchablesPager.isScaleAnimating()) {
        moveToNearestPageAndResetPagerScaleState(e);
        doubleTapHandled = true;
      }
      return doubleTapHandled;
    }

    /**
     * Same action as a double tap, but skipped during teardown; other single taps are handled by
     * the touch interceptor.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      boolean singleTapHandled = false;
      if (!mIsFinishing && mLaunchablesPager.isManagingPages() && !mLaunchablesPager.isScaleAnimating()) {
        moveToNearestPageAndResetPagerScaleState(e);
        singleTapHandled = true;
      }
      return singleTapHandled;
    }

    /**
     * A pinch starts only with the menu centered, no folder open, and no icon or menu drag
     * running; starting one blocks dragging for the rest of the gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      boolean isBeingScaled = false;
      if (mDragController.isDragging() || mIsBeingDragged || !isMenuAtCenter() || mFolderView.isOpen()) {
        return isBeingScaled;
      }
      isBeingScaled = true;
      mIsBeingScaled = isBeingScaled;
      mUnableToDrag = isBeingScaled;
      return isBeingScaled;
    }

    /**
     * Records the scale factor only while the pinch started in onScaleBegin is in progress and no
     * menu drag is running.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      boolean scaled = false;
      if (!mUnableToDrag || mIsBeingDragged || !mIsBeingScaled || !mIsBeingScaled || !detector.isInProgress()) {
        return scaled;
      }
      mCurrentScaleFactor = detector.getScaleFactor();
      scaled = true;
      return scaled;
    }

    /**
     * Reads only the last recorded scale factor: in page management a factor above 1 (spreading
     * fingers) returns to normal, and in normal mode a factor below 1 enters page management.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
      mIsBeingScaled = false;
      // Other pager states are ignored, so a pinch ending during any other state changes nothing.
      switch (mLaunchablesPager.getState()) {
        case MANAGE_PAGES:
          // Respond to pinch open, return to normal state
          if (mCurrentScaleFactor > 1) {
            applyPagerScaleAnimation(LaunchablesPager.PagerState.NORMAL);
          }
          break;
        case NORMAL:
          // Respond to pinch close, enter the manage pages state
          if (mCurrentScaleFactor < 1) {
            applyPagerScaleAnimation(LaunchablesPager.PagerState.MANAGE_PAGES);
          }
          break;
      }
    }
  }

  /**
   * First handler for every container event: returns true to keep the event for the container's
   * own touch listener and false to let it go to child views.
   */
  private class LaunchablesTouchInterceptor implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      boolean tapCanceled, consumed, unableToDrag;
      // Every event goes to the scale detector first so a pinch can be recognized whatever the
      // other branches decide.
      mScaleGestureDetector.onTouchEvent(motionEvent);
      // While the pager is settling after a swipe, touches only pass here when the pager is within
      // a quarter of the cancel threshold of its page.
      if (mLaunchablesPager.getScrollState() == ViewPager.SCROLL_STATE_SETTLING) {
        int currentItem = mLaunchablesPager.getCurrentItem();
        int position = mLaunchablesPager.getPosition();
        int positionOffsetPixels = mLaunchablesPager.getPositionOffsetPixels();
        // For an 80 px cancel threshold this allows 20 px: offset under 20 on the current page, or
        // arriving from the previous page with width minus offset under 20.
        int cancelWithinThreshold = mAnimationCancelThresholdPx / 4;

        // Only continue if the pager has almost settled on a page.
        if (!((position == currentItem && positionOffsetPixels < cancelWithinThreshold) ||
            (position == currentItem - 1 &&
            (mLaunchablesPager.getWidth() - positionOffsetPixels) < cancelWithinThreshold))) {
          mUnableToDrag = true;
          return false;
        }
      }

      // The flag is copied before the up/cancel reset below, so this event is still handled as a
      // blocked gesture.
      unableToDrag = mUnableToDrag;
      // A tap counts as cancelled if the gesture was blocked, dragged or scaled; then the up event
      // launches nothing.
      tapCanceled = unableToDrag || mIsBeingDragged || mIsBeingScaled;
      consumed = false;
      int action = motionEvent.getAction();
      // Up and cancel end the gesture: icon highlights clear unless the dock is pressed, and the
      // drag flags reset for the next gesture.
      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        if (!mLaunchablesDock.isPressed()) {
          IconView.clearAllSelected();
        }
        mUnableToDrag = false;
        mIsBeingDragged = false;
      }
      // A blocked gesture still reaches the gesture detector, so long presses and page taps keep
      // working, except during a pinch.
      if (unableToDrag) {
        if (!mLaunchablesDock.isPressed()) {
          IconView.clearAllSelected();
        }
        if (!mIsBeingScaled) {
          mGestureDetector.onTouchEvent(motionEvent);
        }
      } else {
        // On touch down during a running animation, a menu close to its target snaps there at
        // once, while a menu far from it is caught by the finger and dragged; long press is
        // disabled while dragging.
        if (action == MotionEvent.ACTION_DOWN) {
          if (!mRevealHideSpring.isAtRest()) {
            double distanceFromRest = Math.abs(mRevealHideSpring.getEndValue()
                - mRevealHideSpring.getCurrentValue());
            if (distanceFromRest < mAnimationCancelThresholdPx) {
              // Immediately complete and cancel animation
              int finalPosition = (int) mRevealHideSpring.getEndValue();
              setMenuPosition(finalPosition);
              cancelRevealHideSpring(finalPosition);
            } else {
              mIsBeingDragged = true;
            }
          }
          mGestureDetector.setIsLongpressEnabled(!mIsBeingDragged);
          // Freezes the spring at the present translation so the finger takes over from any
          // remaining motion.
          cancelRevealHideSpring(getMenuPosition());
        }
        // The detector sees every event of a gesture that may drag the menu, so it can detect
        // scrolls, flings and long presses.
        mGestureDetector.onTouchEvent(motionEvent);
        // Single-finger events that are not dragging or scaling are left unconsumed so child views
        // can handle taps; other cases are consumed for the container listener.
        if (!mIsBeingDragged && !mIsBeingScaled && motionEvent.getPointerCount() <= 1) {
          if (mLaunchablesPager.isManagingPages()) {
            // Managing pages; leave the event unconsumed
          } else {
            switch (action) {
              case MotionEvent.ACTION_DOWN: {
                // A down outside the visible page grid, or with a folder open, clears the selected
                // cell and blocks dragging for this gesture.
                CellLayout cellLayout = getCurrentCellLayoutIgnoreDockAndFolders();
                Point point = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                Rect rect = new Rect(0, 0, cellLayout.getMeasuredWidth(), cellLayout.getMeasuredHeight());
                // Gets the grid's visible rectangle within its parent so the raw touch point can
                // be tested against it.
                cellLayout.getParent().getChildVisibleRect(cellLayout, rect, null);
                boolean isInsideCell = rect.contains(point.x, point.y);
                if (!isInsideCell || mFolderView.isOpen()) {
                  CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) cellLayout.getTag();
                  if (cellInfo != null) {
                    cellInfo.cell = null;
                  }
                  mUnableToDrag = true;
                  return false;
                }
              } break;
              // Cancel falls through to the up case with the tap marked cancelled, so it never
              // launches an item.
              case MotionEvent.ACTION_CANCEL: {
                tapCanceled = true;
              }
              case MotionEvent.ACTION_UP: {
                // On up, a tap launches the selected cell while the menu is centered or the touch
                // is outside the pager; a tap inside the pager while the menu is hidden brings the
                // menu back to center instead.
                if (!tapCanceled) {
                  if (!isMenuHidden() ||
                      !getLaunchablesPagerLocationOnScreen(mTempRect).contains((int) motionEvent.getRawX(),
                          (int) motionEvent.getRawY())) {
                    View cell = getSelectedCell();
                    if (cell != null) {
                      launchItemInfo(cell, (ItemInfo) cell.getTag(),
                          mLaunchablesPager.getCurrentItem());
                    }
                  } else {
                    returnToCenter(0);
                  }
                }
              } break;
            }
            consumed = false;
          }
        } else {
          // Dragging, scaling and multi-finger events are consumed here so children do not react
          // to them.
          consumed = true;
        }
      }
      return consumed;
    }
  }

  /**
   * Receives the container events the interceptor kept: it feeds moves to the detectors and, when
   * the finger lifts, settles the menu at the nearer end if no fling did.
   */
  private class LaunchablesTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      boolean result = true;

      BLog.d(TAG, "LaunchablesTouchListener.onTouch(" + motionEvent + ")");
      // Uses the masked action so multi-finger events map to the base action codes.
      switch (motionEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
          if (!mIsBeingScaled) {
            // A down on the centered menu outside page management blocks menu dragging; otherwise
            // events keep coming only while a drag or pinch is running.
            if (isMenuAtCenter() && !mIsBeingDragged && !mIsBeingScaled
                && !mLaunchablesPager.isManagingPages()) {
              mUnableToDrag = true;
            } else {
              // Keep receiving the gesture only while the menu is being dragged.
              result = mIsBeingDragged || mIsBeingScaled;
            }
          }
          return result;
        }
        case MotionEvent.ACTION_MOVE: {
          // Single-finger moves go to the gesture detector; multi-finger moves or a running pinch
          // go to the scale detector.
          if (!mIsBeingScaled && motionEvent.getPointerCount() == 1) {
            mGestureDetector.onTouchEvent(motionEvent);
          } else {
            mScaleGestureDetector.onTouchEvent(motionEvent);
          }
          break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {

          // If no fling handled the lift and dragging was allowed, the menu snaps to the nearer
          // end: with a 1000 px container the middle is 500, so a menu at 300 returns to center
          // and one at 600 hides.
          if (!mGestureDetector.onTouchEvent(motionEvent) && !mUnableToDrag) {
            if (getMenuPosition() < getContainerMiddlePosition()) {
              returnToCenter(0);
            } else {
              returnToHidden(0);
            }
          }

          // Reset any tracking / touch gestures.
          mUnableToDrag = false;
          mIsBeingDragged = false;
          mIsBeingScaled = false;
          mLaunchablesPager.requestDisallowInterceptTouchEvent(false);
          break;
        }
      }

      return false;
    }

  }
}

/*
 * Keeps an in-memory model of the launcher's launchable apps (in mAllAppsList) and its shortcuts
 * and folders (in static maps keyed by id), mirrors shortcuts and folders into the favorites
 * content provider, and reports changes to app, shortcut and wallpaper listeners on the UI thread.
 * Mutating methods update the static maps at once, post listener callbacks, and then start a model
 * service operation through BlueServiceOperationFactory, passing the item in a Bundle. The loading
 * and provider-writing methods assert they run off the UI thread. Loading starts from init or a
 * watched preference change; ApplicationsCallback and ShortcutsCallback deliver the results. New
 * ids come from a counter seeded from the provider's MAX(_id).
 */
package com.facebook.dash.launchables.model;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.WindowManager;

import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.base.SignatureType;
import com.facebook.bitmaps.FbBitmapFactory;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.dash.annotation.IsHomeScreenModeEnabled;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.dash.common.preferences.DashCommonPrefKeys;
import com.facebook.dash.home.HomeModePrefKeys;
import com.facebook.dash.launchables.analytics.LaunchablesEventTypes;
import com.facebook.dash.launchables.compatibility.CompatApiLevel11;
import com.facebook.dash.launchables.compatibility.CompatApiLevel12;
import com.facebook.dash.launchables.compatibility.CompatApiLevel13;
import com.facebook.dash.launchables.preferences.LaunchablesPreferences;
import com.facebook.dash.launchables.service.LaunchablesModelServiceBatchParams;
import com.facebook.dash.launchables.service.LaunchablesModelServiceHandler;
import com.facebook.dash.launchables.service.LaunchablesModelServiceParams;
import com.facebook.dash.launchables.util.Utilities;
import com.facebook.debug.log.BLog;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.ops.OperationResultFutureCallback;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;
import com.facebook.fbservice.service.ServiceException;
import com.facebook.homeintent.HomeIntentHandlerHelper;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * A representation of the data used to define the Launchables Home. This
 * includes: all known applications, the shortcuts placed on various
 * screens on both the workspace and the hotseat; folders of same; wallpaper.
 */
public class LaunchablesModel {
  private static final Class<?> TAG = LaunchablesModel.class;
  private static final boolean DEBUG_LOADERS = false;
  /**
   * The two keys whose changes re-run the load-or-reset decision in the preference listener;
   * destroy passes the same set to unregister.
   */
  private static final Set<PrefKey> PREF_KEYS = ImmutableSet.of(
      DashCommonPrefKeys.PREF_DASH_ENABLED,
      HomeModePrefKeys.PREF_HOME_MODE_ENABLED);

  /**
   * Pending LOAD_APPS operation. loadApps starts a new one only when this is null, cancelled or
   * done, so calls that overlap share one load; reset cancels it.
   */
  private ListenableFuture<OperationResult> mLoadAppsFuture;
  /**
   * Pending INITIALIZE_DEFAULTS_AND_LOAD_SHORTCUTS operation, guarded and cancelled the same way
   * as mLoadAppsFuture.
   */
  private ListenableFuture<OperationResult> mInitializeDefaultsFuture;

  /**
   * Kept so destroy can unregister the exact instance that setupDashPrefChangeListener registered.
   */
  private FbSharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;

  /**
   * Cache of all loaded items, keyed by id.
   */
  static final ConcurrentMap<Long, ItemInfo> sItemsIdMap = Maps.newConcurrentMap();

  /**
   * Cache of the loaded folders, keyed by id.
   */
  static final HashMap<Long, FolderInfo> sFolders =
      new HashMap<Long, FolderInfo>();

  /**
   * Maps a loaded ShortcutInfo to the icon blob read from its row. queueIconToBeChecked fills it
   * during a load, and initializeDefaultsAndLoadShortcutsFromDatabase compares each entry with the
   * current icon, rewrites rows that differ, then clears it.
   */
  static final HashMap<Object, byte[]> sDbIconCache =
      new HashMap<Object, byte[]>();

  /**
   * Used by deleteDockItemsFromDatabase to select dock rows; the folder form binds a folder id to
   * "?" to select that folder's children.
   */
  public static final String WHERE_CONTAINER_IS_DOCK = "container=-101";
  public static final String WHERE_CONTAINER_IS_FOLDER_ID = "container=?";

  /**
   * Collator for the default locale, shared by APP_NAME_COMPARATOR and ShortcutNameComparator so
   * apps sort by locale rules rather than by code point.
   */
  private static final Collator sCollator = Collator.getInstance();

  /**
   * Last id handed out. INVALID_MAX_ID (-1) means the provider has not been read yet. getNextId
   * pre-increments, so with a stored maximum of 41 the next ids are 42, 43 and so on.
   */
  private long mMaxId = -1;
  private FavoritesContract mFavoritesContract = null;

  /**
   * True when external storage is not emulated. Only then does queueIconToBeChecked queue stored
   * icons to be compared after a load.
   */
  private final boolean mAppsCanBeOnExternalStorage;

  private static final Comparator<ShortcutInfo> FOLDER_COMPARATOR =
      new Comparator<ShortcutInfo>() {
        @Override
        public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
          return (lhs.cellX < rhs.cellX) ? -1 : 1;
        }
  };

  /**
   * Orders apps by collated title and breaks ties by component name, so two apps both labelled
   * "Camera" still get a fixed, distinct order.
   */
  public static final Comparator<ApplicationInfo> APP_NAME_COMPARATOR =
      new Comparator<ApplicationInfo>() {
        @Override
        public final int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
          int result = sCollator.compare(lhs.title.toString(), rhs.title
              .toString());
          if (0 == result) {
            result = lhs.componentName.compareTo(rhs.componentName);
          }
          return result;
        }
      };

  private final Context mApp;
  /**
   * Mobile country code seen at the last check; updateDeviceConfigurationIfNeeded relabels
   * shortcuts when the current value differs.
   */
  protected int mPreviousConfigMcc;

  /**
   * Grid size used to size occupancy grids and new folders. updateWorkspaceLayoutCells can change
   * it after construction.
   */
  private int mCellCountX;
  private int mCellCountY;

  private final ExecutorService mUiExecutorService;
  private final BlueServiceOperationFactory mBlueServiceOperationFactory;
  private final FbSharedPreferences mFbSharedPreferences;
  private final DashInteractionLogger mDashInteractionLogger;
  private final String mMainAppPackageName;

  private final AndroidThreadUtil mAndroidThreadUtil;

  /**
   * Atomic because they are set on the loading thread and read from the UI thread and from waiting
   * threads; waitForShortcutsInitialization loops on the shortcuts flag.
   */
  private final AtomicBoolean mAppsInitialized;
  private final AtomicBoolean mShortcutsInitialized;
  /**
   * A lock separate from this object's monitor, exposed through lock, unlock and tryLock;
   * updateShortcutsLabelsInDatabase holds it while rewriting labels.
   */
  private final ReentrantLock mModelUpdateLock;
  private AppsListener mAppsListener;
  private ShortcutsListener mShortcutsListener;
  private WallpaperListener mWallpaperListener;

  /**
   * Holds the full app list plus pending added, modified and removed lists, which the notify
   * methods take and replace with empty lists.
   */
  private AllAppsList mAllAppsList;
  private IconCache mIconCache;
  private LabelCache mLabelCache;
  private Bitmap mDefaultIcon;

  /**
   * NONE turns off default items in initializeDefaultsIfNeeded.
   */
  private final LaunchablesDefaultsBuilder.DefaultShortcutsType mDefaultShortcutsType;
  private final PrePackagedDefaultShortcutsLoader mPrePackagedDefaultShortcutsLoader;
  private ContentResolver mContentResolver;
  private InternalShortcutsBuilder mInternalShortcutsBuilder;
  private final HomeIntentHandlerHelper mHomeIntentHandlerHelper;
  private final Provider<Boolean> mIsDashEnabledProvider;
  private final Provider<Boolean> mIsHomeScreenModeEnabledProvider;
  private final WallpaperManager mWallpaperManager;
  private final WindowManager mWindowManager;
  private final FbErrorReporter mFbErrorReporter;
  private final PerformanceLogger mPerformanceLogger;
  private final SignatureType mSignatureType;

  private static final long INVALID_MAX_ID = -1;
  private static final int SCREEN_COUNT = 100;

  /**
   * Plain booleans whose setters assert the UI thread. Each is set when a load starts and cleared
   * by its callback, and init returns early while either is set.
   */
  private boolean mShortcutsInitializing;
  private boolean mAppsInitializing;

  /**
   * Passed on to LaunchablesDefaultsBuilder when default items are built.
   */
  @VisibleForTesting
  protected boolean mShouldMigrateFromV1Launcher;

  /**
   * Creates the representative data structures, fetches various resources, and
   * sets up listeners.
   */
  public LaunchablesModel(Context app,
      IconCache iconCache,
      LabelCache labelCache,
      FavoritesContract favoritesContract,
      Bitmap defaultIconBitmap,
      int cellCountX,
      int cellCountY,
      String mainAppPackageName,
      AndroidThreadUtil androidThreadUtil,
      ExecutorService uiExecutorService,
      BlueServiceOperationFactory blueServiceOperationFactory,
      FbSharedPreferences fbSharedPreferences,
      DashInteractionLogger dashInteractionLogger,
      LaunchablesDefaultsBuilder.DefaultShortcutsType defaultShortcutsType,
      PrePackagedDefaultShortcutsLoader prePackagedDefaultShortcutsLoader,
      InternalShortcutsBuilder internalShortcutsBuilder,
      HomeIntentHandlerHelper homeIntentHandlerHelper,
      Provider<Boolean> isDashEnabledProvider,
      @IsHomeScreenModeEnabled Provider<Boolean> isHomeScreenModeEnabledProvider,
      WallpaperManager wallpaperManager,
      WindowManager windowManager,
      FbErrorReporter fbErrorReporter,
      PerformanceLogger performanceLogger,
      SignatureType signatureType) {
    mAppsInitialized = new AtomicBoolean(false);
    mShortcutsInitialized = new AtomicBoolean(false);
    mModelUpdateLock = new ReentrantLock();
    // Read once here; emulated external storage makes this false, and then no stored icons are
    // re-checked after loading.
    mAppsCanBeOnExternalStorage = !CompatApiLevel11.isExternalStorageEmulated();

    mApp = app;
    mAllAppsList = new AllAppsList(iconCache);
    mIconCache = iconCache;
    mDefaultIcon = defaultIconBitmap;
    mLabelCache = labelCache;

    final Resources res = app.getResources();
    Configuration config = res.getConfiguration();
    // Records the starting country code so the first updateDeviceConfigurationIfNeeded compares
    // against it.
    mPreviousConfigMcc = config.mcc;

    mFavoritesContract = favoritesContract;
    mCellCountX = cellCountX;
    mCellCountY = cellCountY;
    mMainAppPackageName = mainAppPackageName;

    mAndroidThreadUtil = androidThreadUtil;

    mUiExecutorService = uiExecutorService;
    mBlueServiceOperationFactory = blueServiceOperationFactory;
    mFbSharedPreferences = fbSharedPreferences;
    mDashInteractionLogger = dashInteractionLogger;
    mDefaultShortcutsType = defaultShortcutsType;
    mPrePackagedDefaultShortcutsLoader = prePackagedDefaultShortcutsLoader;
    mContentResolver = mApp.getContentResolver();
    mInternalShortcutsBuilder = internalShortcutsBuilder;
    mHomeIntentHandlerHelper = homeIntentHandlerHelper;
    mIsDashEnabledProvider = isDashEnabledProvider;
    mIsHomeScreenModeEnabledProvider = isHomeScreenModeEnabledProvider;
    mWallpaperManager = wallpaperManager;
    mWindowManager = windowManager;
    mFbErrorReporter = fbErrorReporter;
    mPerformanceLogger = performanceLogger;
    mSignatureType = signatureType;
  }

  /**
   * Finish initialization logic, that is non-user facing work that is kept
   * out of the constructor.
   */
  public void init(boolean shouldAttemptMigrationFromV1Launcher) {
    // isInitializing asserts the UI thread, so init has to be called there. A second call during a
    // load returns before any flag is set or another listener is registered.
    if (isInitializing()) {
      return;
    }
    mShouldMigrateFromV1Launcher = shouldAttemptMigrationFromV1Launcher;
    // The load runs only when both providers report true, but the listener is registered either
    // way, so turning the mode on later starts the load from the listener.
    if (isDashEnabled() && isDashInHomeScreenMode()) {
      initializeDefaultsAndLoadCaches();
    }
    setupDashPrefChangeListener();
  }

  /**
   * Unregisters the preference change listener.
   */
  public void destroy() {
    if (mFbSharedPreferences != null && mOnSharedPreferenceChangeListener != null) {
      mFbSharedPreferences.unregisterOnSharedPreferenceChangeListener(PREF_KEYS,
          mOnSharedPreferenceChangeListener);
    }
  }

  /**
   * Reads the maximum id lazily on first use. initializeMaxId asserts a non-UI thread, so the
   * first id has to be requested off the UI thread.
   */
  @VisibleForTesting
  void ensureMaxIdInitialized() {
    if (mMaxId == INVALID_MAX_ID) {
      initializeMaxId();
    }
  }

  private void initializeMaxId() {
    mAndroidThreadUtil.assertOnNonUiThread();
    // The aggregate query yields a single row whose first column is the largest stored _id.
    Cursor c = mContentResolver.query(
        mFavoritesContract.getContentUri(),
        new String[] { "MAX(_id) as id" },
        null,
        null,
        null);
    try {
      c.moveToNext(); // Should always have a result from the MAX(_id) query.
      mMaxId = c.getLong(0);
      BLog.d(TAG, "Max id set to " + mMaxId);
    } finally {
      if (c != null) {
        c.close();
      }
    }
  }

  private void setupDashPrefChangeListener() {
    // On each change of either watched key, loads when Dash is enabled and in home-screen mode and
    // otherwise resets. reset ends in a UI-thread assertion, so this callback has to arrive on the
    // UI thread.
    mOnSharedPreferenceChangeListener = new FbSharedPreferences.OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(FbSharedPreferences sharedPreferences, PrefKey key) {
        if (isDashEnabled() && isDashInHomeScreenMode()) {
          initializeDefaultsAndLoadCaches();
        } else {
          reset();
        }
      }
    };
    mFbSharedPreferences.registerOnSharedPreferenceChangeListener(PREF_KEYS,
        mOnSharedPreferenceChangeListener);
  }

  /**
   * Synchronized so two callers cannot get the same id; the first call on an instance triggers the
   * provider read.
   */
  public synchronized long getNextId() {
    ensureMaxIdInitialized();
    return ++mMaxId;
  }

  /**
   * If apps are already loaded, the new listener gets a copy of the current list on the UI thread.
   * The runnable reads mAppsListener when it runs, so a listener set or removed in the meantime
   * decides who receives it.
   */
  public synchronized void setAppsListener(AppsListener appsListener) {
    Preconditions.checkNotNull(appsListener);
    mAppsListener = appsListener;
    // Send the already loaded apps to the new listener
    if (isAppsInitialized()) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (mAppsListener != null) {
              mAppsListener.onLoadAllApplications(Lists.newArrayList(mAllAppsList.getData()));
            }
          }
      });
    }
  }

  /**
   * Clears the field only for the same instance, so a late removal of an old listener does not
   * drop one set after it.
   */
  public synchronized void removeAppsListener(AppsListener appsListener) {
    Preconditions.checkNotNull(appsListener);
    if (mAppsListener == appsListener) {
      mAppsListener = null;
    }
  }

  /**
   * Replays loaded shortcuts the same way as setAppsListener; the snapshot of sItemsIdMap is taken
   * when the runnable runs, not when the listener is set.
   */
  public synchronized void setShortcutsListener(ShortcutsListener shortcutsListener) {
    Preconditions.checkNotNull(shortcutsListener);
    mShortcutsListener = shortcutsListener;
    // Send the already loaded shortcuts to the new listener
    if (isShortcutsInitialized()) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mShortcutsListener != null) {
            mShortcutsListener.onLoadShortcuts(Lists.newArrayList(sItemsIdMap.values()));
          }
        }
      });
    }
  }

  public synchronized void removeShortcutsListener(ShortcutsListener shortcutsListener) {
    Preconditions.checkNotNull(shortcutsListener);
    if (mShortcutsListener == shortcutsListener) {
      mShortcutsListener = null;
    }
  }

  /**
   * Posts a wallpaper notification right away so the new listener starts with the current
   * wallpaper and suggested dimensions.
   */
  public synchronized void setWallpaperListener(WallpaperListener wallpaperListener) {
    Preconditions.checkNotNull(wallpaperListener);
    mWallpaperListener = wallpaperListener;
    // Make sure to initialize the current wallpaper
    if (mWallpaperManager != null) {
      notifyWallpaperChangedOnUIThread();
    }
  }
  
  public synchronized void removeWallpaperListener(WallpaperListener wallpaperListener) {
    Preconditions.checkNotNull(wallpaperListener);
    if (mWallpaperListener == wallpaperListener) {
      mWallpaperListener = null;
    }
  }

  /**
   * Synchronized getters let runnables and callbacks read the listener fields under the same
   * monitor as the setters.
   */
  private synchronized ShortcutsListener getShortcutsListener() {
    return mShortcutsListener;
  }

  private synchronized AppsListener getAppsListener() {
    return mAppsListener;
  }

  
  private synchronized WallpaperListener getWallpaperListener() {
    return mWallpaperListener;
  }
  
  public Bitmap getFallbackIcon() {
    return Bitmap.createBitmap(mDefaultIcon);
  }

  /**
   * setAppsInitializing asserts the UI thread, so loadApps has to be called there. The start time
   * is taken before the guard and handed to ApplicationsCallback to log load duration.
   */
  public synchronized void loadApps() {
    long loadStart = SystemClock.elapsedRealtime();

    if (mLoadAppsFuture == null || mLoadAppsFuture.isCancelled() || mLoadAppsFuture.isDone()) {
      setAppsInitializing(true);
      mLoadAppsFuture =
        runLaunchablesModelService(
            LaunchablesModelServiceHandler.LOAD_APPS, null, false);
      Futures.addCallback(
          mLoadAppsFuture,
          new ApplicationsCallback(loadStart),
          mUiExecutorService);
    }
  }

  /**
   * Queries launcher activities, sorts them by label with ShortcutNameComparator (which fills the
   * label cache), and rebuilds mAllAppsList from them. With no activities it returns null and
   * leaves the apps-initialized flag unset.
   */
  private synchronized ArrayList<ApplicationInfo> loadAppsFromPackageManagerInternal() {
    mAndroidThreadUtil.assertOnNonUiThread();
    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    final PackageManager packageManager = mApp.getPackageManager();

    // Cleared first so a repeated load replaces the list instead of appending to it.
    mAllAppsList.clear();

    List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
    ArrayList<ApplicationInfo> appsList;
    if (apps == null) {
      appsList = null;
    } else {
      final int N = apps.size();
      if (N == 0) {
        appsList = null;
      } else {
        Collections.sort(apps, new ShortcutNameComparator(packageManager, mLabelCache));
        for (int n = 0; n < N; n++) {
          final ApplicationInfo app = new ApplicationInfo(
              packageManager, apps.get(n), mIconCache, mLabelCache);
          mAllAppsList.add(app);
        }
        ArrayList<ApplicationInfo> added = mAllAppsList.added;
        // Swaps in an empty pending added list, so the apps of this full load are not later
        // reported by notifyApplicationsAddedIfNeeded as additions.
        mAllAppsList.added = new ArrayList<ApplicationInfo>();
        setAppsInitialized(true);
        appsList = mAllAppsList.getData();

        // Update the shortcuts of the apps if the shortcuts are already loaded
        if (isShortcutsInitialized()) {
          updateAppShortcuts(appsList, true);
        }
      }
    }
    return appsList;
  }

  /**
   * Wraps the load in performance markers; the stop marker is recorded even when the load throws.
   */
  public ArrayList<ApplicationInfo> loadAppsFromPackageManager() {
    mPerformanceLogger.markStart("LoadAppsFromPackageManager");
    try {
      return loadAppsFromPackageManagerInternal();
    } finally {
      mPerformanceLogger.markStop("LoadAppsFromPackageManager");
    }
  }

  private void setAppsInitialized(boolean value) {
    mAppsInitialized.set(value);
  }

  private boolean isAppsInitialized() {
    return mAppsInitialized.get();
  }

  private void setShortcutsInitialized(boolean value) {
    mShortcutsInitialized.set(value);
  }

  private boolean isShortcutsInitialized() {
    return mShortcutsInitialized.get();
  }

  /**
   * notifyAll needs this object's monitor, hence synchronized; it wakes every thread blocked in
   * waitForShortcutsInitialization so each rechecks the flag.
   */
  private synchronized void notifyShortcutsInitializationComplete() {
    this.notifyAll();
  }

  public synchronized void waitForShortcutsInitialization() {
    mAndroidThreadUtil.assertOnNonUiThread();
    // The loop rechecks the flag after each wakeup. Every ShortcutsCallback wakes it on the UI
    // thread, so calling this there is rejected by the assert; after a failed load the flag is
    // still unset and it waits for the next one. An interrupt surfaces as RuntimeException.
    while (!isShortcutsInitialized()) {
      try {
        // wait releases this object's monitor while blocked, so the synchronized callbacks and
        // mutators can still run.
        this.wait();
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private void initializeDefaultsAndLoadCaches() {
    // Posted to the UI thread because both steps set UI-only initializing flags. Shortcuts are
    // started before apps.
    mAndroidThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        initializeDefaultsAndLoadShortcuts();
        loadApps();
      }
    });
  }

  /**
   * Caches are cleared even when a load is already pending, so anything reading them before that
   * load finishes sees them empty. A new operation starts only when none is pending.
   */
  private synchronized void initializeDefaultsAndLoadShortcuts() {
    long loadStart = SystemClock.elapsedRealtime();

    clearShortcutsCaches();

    if (mInitializeDefaultsFuture == null ||
        mInitializeDefaultsFuture.isCancelled() ||
        mInitializeDefaultsFuture.isDone()) {
      setShortcutsInitializing(true);
      mInitializeDefaultsFuture =
          runLaunchablesModelService(
              LaunchablesModelServiceHandler.INITIALIZE_DEFAULTS_AND_LOAD_SHORTCUTS, null, false);
      mAndroidThreadUtil.addCallbackOnHandlerThread(
          mInitializeDefaultsFuture,
          new ShortcutsCallback(loadStart));
    }
  }

  private synchronized void clearApplicationsCache() {
    mAllAppsList.clear();
  }

  private synchronized void clearShortcutsCaches() {
    sItemsIdMap.clear();
    sDbIconCache.clear();
    sFolders.clear();
  }

  /**
   * Cancels both pending loads, clears every cache and resets all four flags, so the next init or
   * preference change loads from scratch. clearIsInitializing requires the UI thread.
   */
  private synchronized void reset() {
    if (mLoadAppsFuture != null) {
      mLoadAppsFuture.cancel(true);
    }
    if (mInitializeDefaultsFuture != null) {
      mInitializeDefaultsFuture.cancel(true);
    }

    clearApplicationsCache();
    clearShortcutsCaches();

    // Unset our flags so that everything is reinitialized on the next load.
    setAppsInitialized(false);
    setShortcutsInitialized(false);
    clearIsInitializing();
  }

  /**
   * Assigns a fresh id, puts the shortcut in the cache, optionally posts the add to the UI thread,
   * and then starts ADD_ITEM with the same notify flag.
   */
  public synchronized void addShortcut(final ShortcutInfo shortcutInfo, boolean notify) {
    shortcutInfo.id = getNextId();

    sItemsIdMap.put(shortcutInfo.id, shortcutInfo);

    // Notify listeners on the UI thread right away; the database entry is
    // added afterwards by the model service.
    if (notify) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mDashInteractionLogger.reportEvent(
              new LaunchablesEventTypes.ModelOpShortcutEvent.Add(shortcutInfo));
          if (mShortcutsListener != null) {
            mShortcutsListener.onShortcutsAdded(Lists.newArrayList(shortcutInfo));
          }
        }
      });
    }
    runLaunchablesModelService(LaunchablesModelServiceHandler.ADD_ITEM, shortcutInfo, notify);
  }

  /**
   * Add a shortcut built from a shortcut install intent to the data set.
   */
  public synchronized void addShortcutFromIntent(final Intent data,
      long container,
      int screen,
      int cellX,
      int cellY,
      boolean allowDuplicate,
      boolean notify) {
    // Null when the intent has no EXTRA_SHORTCUT_INTENT; nothing is added and no listener is told.
    final ShortcutInfo info = infoFromShortcutIntent(data, null);
    if (info == null) {
      return;
    }

    final Context context = mApp;
    // With allowDuplicate false and a matching shortcut already cached, the shortcut is not added
    // and the listener set at this moment hears onDuplicateShortcutIgnored instead.
    if (allowDuplicate || !shortcutExists(context, info.intent)) {
      info.container = container;
      info.cellX = cellX;
      info.cellY = cellY;
      info.screen = screen;
      addShortcut(info, notify);
    } else if (mShortcutsListener != null) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mShortcutsListener.onDuplicateShortcutIgnored(info);
        }
      });
    }
  }

  /**
   * Updates the user-facing labels of all shortcuts. This is useful when the
   * label text is locale-specific and the device's locale is changed.
   */
  public synchronized void updateShortcutsLabels() {
    // Caches are reloaded whether the relabel succeeds or fails, so memory follows whatever the
    // database ends up holding.
    ListenableFuture<OperationResult> result =
        runLaunchablesModelService(LaunchablesModelServiceHandler.UPDATE_SHORTCUTS_LABELS,
            null, false);
    Futures.addCallback(
        result,
        new OperationResultFutureCallback() {
          @Override
          protected void onSuccessfulResult(OperationResult result) {
            reloadCaches();
          }

          @Override
          protected void onServiceException(ServiceException error) {
            reloadCaches();
          }
        },
        mUiExecutorService);
  }

  /**
   * Add a shortcut intent to the next available cell within the cell counts. If
   * it doesn't fit, use the next screen.
   */
  public synchronized void addShortcutAtFirstEmptyCellInDatabase(Intent shortcutInstallWrapper) {
    // Finds the highest screen in use and places the new shortcut in the first free cell. Example:
    // a 4x4 grid with items on screen 0 at (0,0) and (1,0) gives screen 0, cell (2,0).
    int lastScreen = 0;
    ArrayList<ItemInfo> infos = Lists.newArrayList(sItemsIdMap.values());
    if (infos.size() > 0) {
      ItemInfo max = Collections.max(
          infos,
          new Comparator<ItemInfo>() {
            @Override
            public int compare(ItemInfo itemInfo1, ItemInfo itemInfo2) {
              return itemInfo1.screen - itemInfo2.screen;
            }
          });
      lastScreen = Math.max(lastScreen, max.screen);
    }

    // One extra slot on each cell axis lets an item at cellX equal to mCellCountX be recorded
    // without going out of bounds; findFirstEmptyCell scans only below the counts. Items on
    // screens -201 and -202 are left out.
    boolean[][][] occupied = new boolean[lastScreen + 1][mCellCountX + 1][mCellCountY + 1];
    for (ItemInfo i : infos) {
      if ((i.screen != -201) &&
          (i.screen != -202) &&
          i.screen <= lastScreen &&
          i.cellX <= mCellCountX &&
          i.cellY <= mCellCountY) {
        occupied[i.screen][i.cellX][i.cellY] = true;
      }
    }

    int[] nextScreenCell = findFirstEmptyCell(occupied, lastScreen);
    // The "duplicate" extra defaults to true, so duplicates are allowed unless the sender sets it
    // false.
    boolean allowDuplicate =
        shortcutInstallWrapper.getBooleanExtra("duplicate", true);
    addShortcutFromIntent(
        shortcutInstallWrapper,
        -100L,
        nextScreenCell[0],
        nextScreenCell[1],
        nextScreenCell[2],
        allowDuplicate,
        true);
  }

  /**
   * Reloads the labels of all shortcuts from the package manager and saves
   * them to the database.
   */
  public synchronized void updateShortcutsLabelsInDatabase() {
    // Holds the model lock (which asserts a non-UI thread) inside this object's monitor. Flushes
    // the icon cache and clears the label cache, then for each shortcut with a component reloads
    // its label from the PackageManager, caches it and writes its row.
    mAndroidThreadUtil.assertOnNonUiThread();
    final PackageManager manager = mApp.getPackageManager();

    lock();
    try {
      mIconCache.flush();
      mLabelCache.clear();
      for (ItemInfo itemInfo : sItemsIdMap.values()) {
        if (itemInfo instanceof ShortcutInfo) {
          ShortcutInfo info = (ShortcutInfo) itemInfo;

          ComponentName cn = info.intent.getComponent();
          if (cn != null) {
            ActivityInfo activityInfo;
            try {
              activityInfo = manager.getActivityInfo(cn, 0 /* no flags */);
            } catch (PackageManager.NameNotFoundException nnfe) {
              // A component that no longer resolves keeps its old title and row.
              continue;
            }
            info.title = activityInfo.loadLabel(manager).toString();
            mLabelCache.put(cn, info.title);
            updateItemInDatabase(info);
          }
        }
      }
    } finally {
      unlock();
    }
  }

  /**
   * Checks only the cached shortcuts in sItemsIdMap, not the provider, so it depends on shortcuts
   * having been loaded.
   */
  private boolean shortcutExists(Context context, Intent intent) {
    // A stored intent may or may not name its package, so both forms are compared; the caller's
    // intent, which the new shortcut stores, is left as it came.
    Intent intentWithPackage = new Intent(intent);
    ComponentName cn = intent.getComponent();
    if (cn != null) {
      intentWithPackage.setPackage(cn.getPackageName());
    }

    for (ItemInfo itemInfo : sItemsIdMap.values()) {
      if (itemInfo instanceof ShortcutInfo) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        if (shortcutInfo.equalsIntent(intent) || shortcutInfo.equalsIntent(intentWithPackage)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Replaces the cached entry and starts UPDATE_ITEM; the returned future lets a caller wait for
   * the write.
   */
  public synchronized ListenableFuture<OperationResult> updateShortcut(ShortcutInfo info) {
    sItemsIdMap.put(info.id, info);
    return runLaunchablesModelService(LaunchablesModelServiceHandler.UPDATE_ITEM, info, false);
  }

  /**
   * The cache entry (and the icon cache entry for its component) is dropped before the DELETE_ITEM
   * operation starts.
   */
  public synchronized ListenableFuture<OperationResult> removeShortcut(ShortcutInfo info) {
    removeItemFromCache(info, false);
    return runLaunchablesModelService(LaunchablesModelServiceHandler.DELETE_ITEM, info, false);
  }

  /**
   * Same order as addShortcut: new id, cache entry, optional UI notification, then ADD_ITEM with
   * the notify flag.
   */
  public synchronized void addFolder(
      final FolderInfo folderInfo,
      boolean notify) {
    folderInfo.id = getNextId();

    sItemsIdMap.put(folderInfo.id, folderInfo);
    if (notify) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mDashInteractionLogger.reportEvent(
              new LaunchablesEventTypes.ModelOpFolderEvent.Add(folderInfo));
          if (mShortcutsListener != null) {
            mShortcutsListener.onFolderAdded(folderInfo);
          }
        }
      });
    }
    runLaunchablesModelService(LaunchablesModelServiceHandler.ADD_ITEM, folderInfo, notify);
  }

  /**
   * Re-puts only the folder's own entry, not its contents; starts UPDATE_FOLDER.
   */
  public synchronized ListenableFuture<OperationResult> updateFolder(FolderInfo folderInfo) {
    sItemsIdMap.put(folderInfo.id, folderInfo);
    return runLaunchablesModelService(LaunchablesModelServiceHandler.UPDATE_FOLDER, folderInfo,
        false);
  }

  public synchronized ListenableFuture<OperationResult> removeFolder(FolderInfo folderInfo) {
    removeItemFromCache(folderInfo, false);
    return runLaunchablesModelService(LaunchablesModelServiceHandler.DELETE_ITEM, folderInfo, false);
  }

  /**
   * Re-puts each item and, for folders, each child, so moved children stay reachable by id. All
   * items go to the service in one batch operation.
   */
  public synchronized ListenableFuture<OperationResult> batchUpdateItems(Set<ItemInfo> itemInfos) {
    for (ItemInfo itemInfo : itemInfos) {
      sItemsIdMap.put(itemInfo.id, itemInfo);
      switch (itemInfo.itemType) {
        case 2: // folder
          FolderInfo folderInfo = (FolderInfo) itemInfo;
          for (ItemInfo folderItemInfo : folderInfo.contents) {
            sItemsIdMap.put(folderItemInfo.id, folderItemInfo);
          }
          break;
        default:
          break;
      }
    }
    return runLaunchablesModelServiceBatch(LaunchablesModelServiceHandler.BATCH_UPDATE_ITEMS,
        itemInfos,
        false);
  }

  /**
   * removeItemFromCache recurses into folders, so their children leave the cache too.
   */
  public synchronized ListenableFuture<OperationResult> batchRemoveItems(Set<ItemInfo> itemInfos) {
    for (ItemInfo itemInfo : itemInfos) {
      removeItemFromCache(itemInfo, false);
    }
    return runLaunchablesModelServiceBatch(LaunchablesModelServiceHandler.BATCH_DELETE_ITEMS, 
        itemInfos,
        false);
  }

  /**
   * Gives every item a new id, overwriting any it had, and caches it. Folder children are not
   * given ids here. The batch operation gets notify false whatever the caller passed.
   */
  public synchronized ListenableFuture<OperationResult> batchAddItems(final Set<ItemInfo> itemInfos,
      boolean notify) {
    final List<ShortcutInfo> shortcuts = Lists.newArrayList();
    final List<FolderInfo> folders = Lists.newArrayList();
    for (ItemInfo itemInfo : itemInfos) {
      itemInfo.id = getNextId();
      sItemsIdMap.put(itemInfo.id, itemInfo);
      switch (itemInfo.itemType) {
        case 1: // shortcut
          final ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
          shortcuts.add(shortcutInfo);
          break;
        case 2: // folder
          final FolderInfo folderInfo = (FolderInfo) itemInfo;
          folders.add(folderInfo);
          break;
        default:
          break;
      }
    }

    if (notify) {
      // Shortcuts are reported in one onShortcutsAdded call, even if the list is empty, and each
      // folder by its own onFolderAdded. Items of type 0 get ids and cache entries but no
      // callback.
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          for (ShortcutInfo sInfo : shortcuts) {
            mDashInteractionLogger.reportEvent(
                new LaunchablesEventTypes.ModelOpShortcutEvent.Add(sInfo));
          }
          if (mShortcutsListener != null) {
            mShortcutsListener.onShortcutsAdded(shortcuts);
          }

          for (FolderInfo fInfo : folders) {
            mDashInteractionLogger.reportEvent(
                new LaunchablesEventTypes.ModelOpFolderEvent.Add(fInfo));
            if (mShortcutsListener != null) {
              mShortcutsListener.onFolderAdded(fInfo);
            }
          }
        }
      });
    }
    return runLaunchablesModelServiceBatch(LaunchablesModelServiceHandler.BATCH_ADD_ITEMS, itemInfos,
        false);
  }

  /**
   * Folder children are removed with duringUpdate true, which keeps their icon cache entries;
   * removing a top-level shortcut also drops the icon cache entry for its component.
   */
  private synchronized void removeItemFromCache(ItemInfo itemInfo, boolean duringUpdate) {
    sItemsIdMap.remove(itemInfo.id);
    sDbIconCache.remove(itemInfo);
    switch (itemInfo.itemType) {
      case 1: // shortcut
        if (!duringUpdate) {
          mIconCache.remove(((ShortcutInfo) itemInfo).intent.getComponent());
        }
        break;
      case 2: // folder
        FolderInfo folderInfo = (FolderInfo) itemInfo;
        sFolders.remove(folderInfo.id);
        for (ItemInfo folderItemInfo : folderInfo.contents) {
          removeItemFromCache(folderItemInfo, true);
        }
        break;
      default:
        break;
    }
  }

  /* Called from the model service context. */
  public ArrayList<ItemInfo> initializeDefaultsAndLoadShortcutsFromDatabase() {
    // The max id is read before defaults are written because defaults need fresh ids. Defaults are
    // written before the load so the loaded set includes them.
    mAndroidThreadUtil.assertOnNonUiThread();
    ensureMaxIdInitialized();
    initializeDefaultsIfNeeded();

    final ArrayList<ItemInfo> shortcuts = loadShortcutsFromDatabase();

    // Refresh the shortcuts of the already loaded applications
    if (isAppsInitialized()) {
      // Shortcuts loaded after the apps get their app data refreshed here.
      ArrayList<ApplicationInfo> data = mAllAppsList.getData();
      updateAppShortcuts(data, true);
    }

    // Update the saved icons if necessary
    for (Object key : sDbIconCache.keySet()) {
      // Only queueIconToBeChecked puts into this map and its keys are ShortcutInfo, so the cast
      // holds.
      updateSavedIcon(mApp, (ShortcutInfo) key, sDbIconCache.get(key));
    }
    sDbIconCache.clear();
    return shortcuts;
  }

  /**
   * Initialize with default items, but only if defaults are enabled and they
   * haven't been previously applied to this data set.
   */
  @VisibleForTesting
  protected void initializeDefaultsIfNeeded() {
    // Don't initialize with defaults if they are disabled
    if (!LaunchablesDefaultsBuilder.DefaultShortcutsType.NONE.equals(mDefaultShortcutsType)) {

      // The installed-defaults preference makes this a one-time step per data set; once it is true
      // the rest is skipped.
      final boolean installedDefaults =
          mFbSharedPreferences.getBoolean(
              LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULTS,
              LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULTS_DEFAULT_VALUE);
      if (!installedDefaults) {
        final boolean installedDefaultShortcuts =
            mFbSharedPreferences.getBoolean(
                LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS,
                LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS_DEFAULT);

        final boolean enableFolders =
            mFbSharedPreferences.getBoolean(
                LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS,
                LaunchablesPreferences.PREF_LAUNCHABLES_ENABLE_FOLDERS_DEFAULT);

        List<ItemInfo> itemInfos = Lists.newArrayList();
        LaunchablesDefaultsBuilder builder =
            new LaunchablesDefaultsBuilder(mApp,
                mAndroidThreadUtil,
                mIconCache,
                mLabelCache,
                mApp.getPackageManager(),
                mDefaultShortcutsType,
                getFallbackIcon(),
                mPrePackagedDefaultShortcutsLoader,
                mInternalShortcutsBuilder,
                mHomeIntentHandlerHelper,
                new LaunchablesItemSerializer(), 
                mFbErrorReporter,
                mDashInteractionLogger,
                mFavoritesContract,
                mMainAppPackageName,
                !installedDefaultShortcuts,
                enableFolders,
                mShouldMigrateFromV1Launcher,
                mSignatureType);
        List<ItemInfo> defaultItemInfos = builder.buildDefaultItems();

        // With default shortcuts not yet installed, the whole table is replaced; otherwise only
        // dock rows and their folder children are.
        if (defaultItemInfos.size() > 0) {
          // Without default shortcuts installed yet, replace everything;
          // otherwise only replace the dock items.
          if (!installedDefaultShortcuts) {
            deleteAllItemsFromDatabase();
          } else {
            deleteDockItemsFromDatabase();
          }
          // Only dock and desktop items get new ids and rows. A folder's id is set before its
          // children are handled in the same pass, so each child's container points at the
          // folder's new id.
          for (ItemInfo itemInfo : defaultItemInfos) {
            if ((itemInfo.container == -101L) ||
                (itemInfo.container == -100L)) {
              itemInfo.id = getNextId();
              addItemToDatabase(itemInfo, false);
            }
            if (itemInfo instanceof FolderInfo) {
              FolderInfo folderInfo = (FolderInfo)itemInfo;
              for (ItemInfo folderFavorite : folderInfo.contents) {
                folderFavorite.id = getNextId();
                folderFavorite.container = folderInfo.id;
                addItemToDatabase(folderFavorite, false);
              }
            }
          }  // for each item in the list.
        }    // if the list is non-empty.

        // Clean up the preference flag to initialize the default shortcuts.
        // Set the flag to indicate that the default shortcuts and items have been
        // created.
        mFbSharedPreferences.edit()
            .remove(LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS)
            .putBoolean(LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULTS, true)
            .commit();
      }
    }
  }

  /**
   * Clears the caches, reads every favorites row and rebuilds shortcuts and folders. A folder may
   * be created by findOrMakeFolder when a child row is read before the folder row; the folder row
   * later fills in the same object.
   */
  private synchronized ArrayList<ItemInfo> loadShortcutsFromDatabaseInternal() {
    mAndroidThreadUtil.assertOnNonUiThread();

    clearShortcutsCaches();
  
    Context context = mApp;
    context.getPackageManager();
    ArrayList<Long> idsToDelete = new ArrayList<Long>();

    final ContentResolver contentResolver = mContentResolver;
    final Cursor c =
        contentResolver.query(mFavoritesContract.getContentUri(), null, null, null, null);

    ItemInfo[][][] scrVisibleItems = new ItemInfo[SCREEN_COUNT + 1][mCellCountX + 1][mCellCountY + 1];
    try {

      final int idIndex = c.getColumnIndexOrThrow("_id");
      final int titleIndex =
          c.getColumnIndexOrThrow("title");
      final int iconIndex =
          c.getColumnIndexOrThrow("icon");
      final int containerIndex =
          c.getColumnIndexOrThrow("container");
      final int itemTypeIndex =
          c.getColumnIndexOrThrow("itemType");
      final int screenIndex =
          c.getColumnIndexOrThrow("screen");
      final int cellXIndex =
          c.getColumnIndexOrThrow("cellX");
      final int cellYIndex =
          c.getColumnIndexOrThrow("cellY");

      ShortcutInfo info;
      int container;

      // Example: a shortcut row with id 5 and container 9, then a folder row with id 9. The first
      // makes folder 9 and adds the shortcut; the second sets its title and position; folder 9
      // survives the empty-folder pass with one child.
      while (c.moveToNext()) {
        try {
          int itemType = c.getInt(itemTypeIndex);

          switch (itemType) {
            case 0: // application
            case 1: // shortcut
              info =
                  new ShortcutInfo.Builder(
                      mApp, mApp.getPackageManager(), mInternalShortcutsBuilder, mIconCache,
                      mLabelCache, mDefaultIcon, mCellCountX, mCellCountY).buildFromCursor(c);

              if (info != null) {
                switch ((int) info.container) {
                  case -100: // desktop
                  case -101: // hotseat
                    break;
                  default:  // We are in a folder.
                    FolderInfo folderInfo =
                        findOrMakeFolder(sFolders, info.container);
                    folderInfo.contents.add(info);
                    break;
                }
                // Shortcuts in folders also go into sItemsIdMap, so lookups by id work for them.
                sItemsIdMap.put(info.id, info);
                // Queue the saved icon to be checked against the current one.
                queueIconToBeChecked(sDbIconCache, info, c, iconIndex);
              } else {
                // Failed to load the shortcut. Delete it.
                long id = c.getLong(idIndex);
                // A row that cannot be built is deleted from the provider, so the failure is not
                // met again on the next load.
                BLog.e(TAG, "Error loading shortcut " + id + ", removing it");
                contentResolver.delete(
                    mFavoritesContract.getContentUri(id, false), null, null);
              }
              break;

            case 2: // folder
              final long id = c.getLong(idIndex);
              FolderInfo folderInfo = findOrMakeFolder(sFolders, id);

              folderInfo.title = c.getString(titleIndex);
              folderInfo.id = id;
              container = c.getInt(containerIndex);
              folderInfo.container = container;
              folderInfo.screen = c.getInt(screenIndex);
              folderInfo.cellX = c.getInt(cellXIndex);
              folderInfo.cellY = c.getInt(cellYIndex);

              sItemsIdMap.put(folderInfo.id, folderInfo);
              sFolders.put(folderInfo.id, folderInfo);
              break;
          }
        } catch (Exception e) {
          BLog.w(TAG, "Desktop items loading interrupted:", e);
        }
      }
    } finally {
      c.close();
    }

    // Remove any empty folder
    Long[] idsArray = sFolders.keySet().toArray(new Long[0]);
    for (Long id : idsArray) {
      FolderInfo folder = sFolders.get(id);
      if (folder.contents.size() == 0) {
        sItemsIdMap.remove(id);
        sFolders.remove(id);
        idsToDelete.add(id);
      }
    }

    // Remove the empty folders from storage
    if (idsToDelete.size() > 0) {
      // One client serves all deletions; a RemoteException for one id is logged and the rest are
      // still tried.
      ContentProviderClient client =
          mContentResolver.acquireContentProviderClient(mFavoritesContract.getContentUri());
      for (long id : idsToDelete) {
        try {
          client.delete(mFavoritesContract.getContentUri(id, false), null, null);
        } catch (RemoteException e) {
          BLog.w(TAG, "Could not remove id = " + id);
        }
      }
    }

    for (FolderInfo f : sFolders.values()) {
      // Folder contents are sorted by cellX with FOLDER_COMPARATOR after all rows are read.
      Collections.sort(f.contents, FOLDER_COMPARATOR);
    }

    // Remember that we have loaded the database
    setShortcutsInitialized(true);
    final ArrayList<ItemInfo> loadedItems = Lists.newArrayList(sItemsIdMap.values());
    return loadedItems;
  }

  public synchronized ArrayList<ItemInfo> loadShortcutsFromDatabase() {
    // Wraps the load in performance markers; the stop marker is recorded even when the load
    // throws.
    mPerformanceLogger.markStart("LoadShortcutsFromDatabase");
    try {
      return loadShortcutsFromDatabaseInternal();
    } finally {
      mPerformanceLogger.markStop("LoadShortcutsFromDatabase");
    }
  }

  /**
   * Add an item to the set of launchables data in durable storage.
   */
  public void addItemToDatabase(ItemInfo item, boolean notify) {
    // The item's id goes in first, then the item adds its own columns. notify picks the provider
    // URI that notifies observers or the one that does not.
    mAndroidThreadUtil.assertOnNonUiThread();
    final ContentValues values = new ContentValues();
    values.put("_id", item.id);

    item.onAddToDatabase(values);

    final Uri uri;
    if (notify) {
      uri = mFavoritesContract.getContentUri();
    } else {
      uri = mFavoritesContract.getContentUriNoNotification();
    }
    mContentResolver.insert(uri, values);
  }

  /**
   * Writes the values to the row for the item's id through the URI built with notify false.
   */
  public void updateItemInDatabase(final ContentValues values, final ItemInfo info) {
    mAndroidThreadUtil.assertOnNonUiThread();
    final long itemId = info.id;
    final Uri uri = mFavoritesContract.getContentUri(itemId, false);
    mContentResolver.update(uri, values, null, null);
  }

  /**
   * Update an item to the set of launchables data in durable storage.
   */
  public void updateItemInDatabase(ItemInfo item) {
    // Writes all columns plus the current cell coordinates for the item.
    mAndroidThreadUtil.assertOnNonUiThread();
    final ContentValues values = new ContentValues();
    item.onAddToDatabase(values);
    item.updateValuesWithCoordinates(values, item.cellX, item.cellY);
    updateItemInDatabase(values, item);
  }

  /**
   * Update a folder to the set of launchables data in durable storage.
   */
  public void updateFolderInDatabase(FolderInfo folderInfo) {
    // Writes the folder row and then a row for each child, so a moved folder's contents keep their
    // stored state in step.
    mAndroidThreadUtil.assertOnNonUiThread();
    updateItemInDatabase(folderInfo);
    if (folderInfo.contents != null) {
      for (ShortcutInfo folderItem : folderInfo.contents) {
        updateItemInDatabase(folderItem);
      }
    }
  }

  /**
   * Delete an item from the set of launchables data in durable storage.
   */
  public void deleteItemFromDatabase(ItemInfo item) {
    // Deletes from the provider only and recurses into folders; the in-memory caches are not
    // touched.
    mAndroidThreadUtil.assertOnNonUiThread();
    final Uri uriToDelete = mFavoritesContract.getContentUri(item.id, false);
    mContentResolver.delete(uriToDelete, null, null);
    switch (item.itemType) {
      case 2: // folder
        for (ItemInfo favorite : ((FolderInfo) item).getContents()) {
          deleteItemFromDatabase(favorite);
        }
        break;

      default:
        break;
    }
  }

  /**
   * One delete per item, applied together in one applyBatch; notify selects each row URI's
   * notification behaviour.
   */
  public void batchDeleteItemsFromDatabase(List<ItemInfo> items, boolean notify) {
    ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
    for (ItemInfo info : items) {
      final Uri uriToDelete = mFavoritesContract.getContentUri(info.id, notify);
      final ContentProviderOperation.Builder operationBuilder =
          ContentProviderOperation.newDelete(uriToDelete);
      ContentProviderOperation operation = operationBuilder.build();
      operations.add(operation);
    }
    performBatchDatabaseOperations(operations);
  }

  /**
   * Writes only placement columns (container, screen, cellX, cellY, spanX, spanY); titles and
   * icons are left as stored.
   */
  public void batchUpdateItemsInDatabase(List<ItemInfo> items, boolean notify) {
    mAndroidThreadUtil.assertOnNonUiThread();
    ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
    for (ItemInfo info : items) {
      final Uri uri = mFavoritesContract.getContentUri(info.id, notify);
      final ContentProviderOperation operation =
          ContentProviderOperation.newUpdate(uri)
            .withValue("container", info.container)
            .withValue("screen", info.screen)
            .withValue("cellX", info.cellX)
            .withValue("cellY", info.cellY)
            .withValue("spanX", info.spanX)
            .withValue("spanY", info.spanY)
            .build();
      operations.add(operation);
    }
    performBatchDatabaseOperations(operations);
  }

  /**
   * Builds one insert per item with its id and own columns and applies them in one batch.
   */
  public void batchAddItemsToDatabase(List<? extends ItemInfo> items, boolean notify) {
    mAndroidThreadUtil.assertOnNonUiThread();
    ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
    for (ItemInfo item : items) {
      final ContentValues values = new ContentValues();
      values.put("_id", item.id);

      item.onAddToDatabase(values);

      final ContentProviderOperation.Builder operationBuilder;
      if (notify) {
        final Uri insertUri = mFavoritesContract.getContentUri();
        operationBuilder = ContentProviderOperation.newInsert(insertUri);
      } else {
        final Uri insertUriNoNotification = mFavoritesContract.getContentUriNoNotification();
        operationBuilder = ContentProviderOperation.newInsert(insertUriNoNotification);
      }
      ContentProviderOperation operation = operationBuilder.withValues(values).build();
      operations.add(operation);
    }
    performBatchDatabaseOperations(operations);
  }

  /**
   * Any failure is logged and rethrown as RuntimeException, so callers see batch errors as
   * unchecked exceptions.
   */
  public void performBatchDatabaseOperations(ArrayList<ContentProviderOperation> operations) {
    try {
      mContentResolver.applyBatch(mFavoritesContract.getAuthority(),
          operations);
    } catch (Exception e) {
      BLog.w(TAG, "Could not perform batch database operation!");
      throw new RuntimeException(e);
    }
  }

  /**
   * Deletes every row under the no-notification URI with no selection.
   */
  public void deleteAllItemsFromDatabase() {
    mAndroidThreadUtil.assertOnNonUiThread();
    final Uri uriToDelete = mFavoritesContract.getContentUriNoNotification();
    mContentResolver.delete(uriToDelete, null, null);
  }

  /**
   * For each dock row, a folder's children are deleted by container first and then the row itself,
   * so no child rows point at a deleted folder. A null cursor deletes nothing.
   */
  private void deleteDockItemsFromDatabase() {
    mAndroidThreadUtil.assertOnNonUiThread();
    final Uri uriToDeleteNoNotification =
        mFavoritesContract.getContentUriNoNotification();
    final Cursor itemsCursor = mContentResolver.query(
        uriToDeleteNoNotification,
        null,
        WHERE_CONTAINER_IS_DOCK,
        null,
        null);
    if (itemsCursor != null) {
      final int idIndex = itemsCursor.getColumnIndexOrThrow("_id");
      final int itemTypeIndex =
          itemsCursor.getColumnIndexOrThrow("itemType");
      try {
        while (itemsCursor.moveToNext()) {
          // delete folders entries
          final int itemId = itemsCursor.getInt(idIndex);
          final int itemType = itemsCursor.getInt(itemTypeIndex);
          if (itemType == 2) {
            mContentResolver.delete(
                uriToDeleteNoNotification,
                WHERE_CONTAINER_IS_FOLDER_ID,
                new String[] { String.valueOf(itemId) });
          }
          // delete item entry
          mContentResolver.delete(
              uriToDeleteNoNotification,
              "_id=" + itemId,
              null);
        }
      } finally {
        itemsCursor.close();
      }
    }
  }

  /**
   * Both the title and the intent have to match. filterEquals compares action, data, type, class,
   * package and categories, not extras. If either extra is missing, nothing is removed.
   */
  public synchronized void removeShortcutsMatchingIntent(final Intent data) {
    // Remove the shortcuts whose title and intent match the shortcut extras.
    final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    final String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

    if ((intent != null) && (name != null)) {
      List<ShortcutInfo> shortcutsMatchingIntent =
          findMatchingShortcuts(new Predicate<ShortcutInfo>() {
            @Override
            public boolean apply(@Nullable ShortcutInfo shortcutInfo) {
              return (shortcutInfo.title.equals(name) && intent.filterEquals(shortcutInfo.intent));
            }
          });
      removeShortcuts(shortcutsMatchingIntent);
    }
  }

  /**
   * Removes all shortcuts that are launching one of the provided applications.
   */
  public synchronized void removeShortcutsForApplications(List<ApplicationInfo> applications) {
    // Asserts a non-UI thread, so callers that remove apps have to run off the UI thread. Matches
    // by package only.
    mAndroidThreadUtil.assertOnNonUiThread();
    for (ApplicationInfo app : applications) {
      ComponentName cn = app.intent.getComponent();
      removeShortcutsMatchingApplicationPackage(cn.getPackageName());
    }
  }

  /**
   * Removes all shortcuts that are launching the specified application package
   * name.
   */
  public synchronized void removeShortcutsMatchingApplicationPackage(@Nullable String pkgName) {
    // A null package is a no-op; passing a null class matches every class in the package.
    if (null != pkgName) {
      List<ShortcutInfo> items = findMatchingShortcuts(pkgName, null);
      removeShortcuts(items);
    }
  }

  /**
   * For each shortcut, removes it from the cache and provider and from its folder. A folder left
   * with one shortcut not also being removed is replaced by it at the folder's position; an
   * emptied folder is removed. Example: folder F holds A, B and C; removing A and B leaves C, so C
   * takes F's spot and F is removed.
   */
  private void removeShortcuts(final List<ShortcutInfo> itemInfos) {

    final Set<FolderInfo> foldersChanged = Sets.newHashSet();
    final Set<FolderInfo> foldersRemoved = Sets.newHashSet();
    final Set<ShortcutInfo> shortcutsMovedFromFolderToWorkspace = Sets.newHashSet();

    for (ItemInfo itemInfo : itemInfos) {
      ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
      removeShortcut(shortcutInfo);

      if ((itemInfo.container != -101L) &&
          (itemInfo.container != -100L)) {
        // The folder is still in sItemsIdMap even though the shortcut was just removed from it, so
        // it can be found by the shortcut's container.
        FolderInfo info = (FolderInfo) sItemsIdMap.get(itemInfo.container);
        if (null != info) {
          info.remove(shortcutInfo);
          // A folder left with a single shortcut is replaced by that shortcut
          if ((info.getSize() == 1) &&
              !itemInfos.contains(info.contents.get(0))) {
            ShortcutInfo finalItemInfo = info.contents.get(0);
            finalItemInfo.container = info.container;
            finalItemInfo.cellX = info.cellX;
            finalItemInfo.cellY = info.cellY;
            finalItemInfo.screen = info.screen;
            info.remove(finalItemInfo);
            shortcutsMovedFromFolderToWorkspace.add(finalItemInfo);
          }

          if (info.isEmpty()) {
            // A folder recorded as changed by an earlier removal is taken out of that set so it is
            // reported only as removed.
            foldersChanged.remove(info);
            foldersRemoved.add(info);
          } else {
            foldersChanged.add(info);
          }
        }
      }
    }

    // Folder updates and removals, then moved shortcut updates, run as service operations after
    // all in-memory changes are done.
    for (FolderInfo info : foldersChanged) {
      updateFolder(info);
    }

    for (FolderInfo info : foldersRemoved) {
      removeFolder(info);
    }

    for (ShortcutInfo info : shortcutsMovedFromFolderToWorkspace) {
      updateShortcut(info);
    }

    for (ShortcutInfo info : itemInfos) {
      mDashInteractionLogger.reportEvent(
          new LaunchablesEventTypes.ModelOpShortcutEvent.Remove(info));
    }

    // Checked again inside the runnable because the listener can be cleared before it runs.
    // Callbacks arrive in order: folders changed, folders removed, shortcuts removed, moved
    // shortcuts added.
    if (mShortcutsListener != null) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mShortcutsListener != null) {
            mShortcutsListener.onFoldersChanged(Lists.newArrayList(foldersChanged));
            mShortcutsListener.onFoldersRemoved(Lists.newArrayList(foldersRemoved));
            mShortcutsListener.onShortcutsRemoved(itemInfos);
            mShortcutsListener.onShortcutsAdded(Lists.newArrayList(shortcutsMovedFromFolderToWorkspace));
          }
        }
      });
    }
  }

  /**
   * Shortcuts without a component never match; a null className matches any class in pkgName.
   */
  private List<ShortcutInfo> findMatchingShortcuts(final String pkgName, @Nullable final String className) {
    return findMatchingShortcuts(new Predicate<ShortcutInfo>() {
      @Override
      public boolean apply(@Nullable ShortcutInfo shortcutInfo) {
        final ComponentName cn = shortcutInfo.intent.getComponent();
        return (null == cn ? false :
          (pkgName.equals(cn.getPackageName()) && (className == null ? true : className.equals(cn
              .getClassName()))));
      }
    });
  }

  /**
   * Finds the shortcuts and applications that match the specified predicate.
   */
  private List<ShortcutInfo> findMatchingShortcuts(Predicate<ShortcutInfo> predicate) {
    // Items of type 1 and 0 are both treated as ShortcutInfo; folders are skipped, so folder
    // contents are found through their own cache entries.
    List<ShortcutInfo> shortcuts = Lists.newArrayList();
    for (ItemInfo itemInfo : sItemsIdMap.values()) {
      if ((null != itemInfo) &&
          ((1 == itemInfo.itemType) || (0 == itemInfo.itemType))) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        if (predicate.apply(shortcutInfo)) {
          shortcuts.add(shortcutInfo);
        }
      }
    }
    return shortcuts;
  }

  /**
   * Removes the specified folder and its contents from durable storage and from
   * memory.
   */
  public void deleteFolderContentsFromDatabase(FolderInfo info) {
    // Deletes the folder row and every row whose container is the folder id, and drops them from
    // the caches. The children stay in the folder's in-memory contents.
    mAndroidThreadUtil.assertOnNonUiThread();
    mContentResolver.delete(
        mFavoritesContract.getContentUri(info.id, false),
        null,
        null);
    sItemsIdMap.remove(info.id);
    sFolders.remove(info.id);
    sDbIconCache.remove(info);

    final Uri uriToDelete =
        mFavoritesContract.getContentUriNoNotification();
    mContentResolver.delete(
        uriToDelete,
        "container=" + info.id,
        null);
    for (ItemInfo childInfo : info.getContents()) {
      sItemsIdMap.remove(childInfo.id);
      sDbIconCache.remove(childInfo);
    }
  }

  /**
   * Make a new ShortcutInfo object for the specified application.
   */
  public ShortcutInfo newShortcutFromApplicationInfo(ApplicationInfo applicationInfo) {
    ShortcutInfo shortcutInfo = new ShortcutInfo(applicationInfo);
    // Make sure we use a new id for the shortcut instead of the
    // application instance's id
    shortcutInfo.id = getNextId();
    return shortcutInfo;
  }

  FolderInfo getFolderById(HashMap<Long, FolderInfo> folderList, long id) {
    FolderInfo folderInfo = null;
    final Cursor c =
        mContentResolver.query(
            mFavoritesContract.getContentUri(),
            null,
            "_id=? and (itemType=? or itemType=?)",
            new String[]{String.valueOf(id),
                String.valueOf(2)},
            null);

    try {
      if (c.moveToFirst()) {
        final int itemTypeIndex =
            c.getColumnIndexOrThrow("itemType");
        final int titleIndex = c.getColumnIndexOrThrow("title");
        final int containerIndex =
            c.getColumnIndexOrThrow("container");
        final int screenIndex =
            c.getColumnIndexOrThrow("screen");
        final int cellXIndex = c.getColumnIndexOrThrow("cellX");
        final int cellYIndex = c.getColumnIndexOrThrow("cellY");
        switch (c.getInt(itemTypeIndex)) {
          case 2: // folder
            folderInfo = findOrMakeFolder(folderList, id);
            break;
        }

        folderInfo.title = c.getString(titleIndex);
        folderInfo.id = id;
        folderInfo.container = c.getInt(containerIndex);
        folderInfo.screen = c.getInt(screenIndex);
        folderInfo.cellX = c.getInt(cellXIndex);
        folderInfo.cellY = c.getInt(cellYIndex);
      }
    } finally {
      c.close();
    }

    return folderInfo;
  }

  /**
   * Wraps the item, which is null for loads, and the notify flag in params, puts them in a Bundle
   * under the key the service reads, and starts the operation.
   */
  private ListenableFuture<OperationResult> runLaunchablesModelService(OperationType operationType,
      ItemInfo itemInfo, boolean notify) {

    LaunchablesModelServiceParams params = new LaunchablesModelServiceParams.Builder()
        .setItemInfo(itemInfo)
        .setNotifyObservers(notify)
        .build();

    final Bundle modelServiceParams = new Bundle();
    modelServiceParams.putParcelable("launchables_model_service_params", params);

    final ListenableFuture<OperationResult> result =
      mBlueServiceOperationFactory.newInstance(operationType, modelServiceParams)
        .startOnMainThread();

    return result;
  }

  /**
   * The set is copied to a list because the batch params take a list; the order follows the set's
   * iteration order.
   */
  private ListenableFuture<OperationResult> runLaunchablesModelServiceBatch(
      OperationType operationType, Set<ItemInfo> itemInfos, boolean notify) {

    // Convert the itemInfos to a collection
    final List<ItemInfo> itemCollection = Lists.newArrayList(itemInfos);

    LaunchablesModelServiceBatchParams params =
        new LaunchablesModelServiceBatchParams.Builder()
            .setItemInfoCollection(itemCollection)
            .setNotifyObservers(notify)
            .build();

    final Bundle modelServiceBatchParams = new Bundle();
    modelServiceBatchParams.putParcelable("launchables_model_service_batch_params",
        params);

    final ListenableFuture<OperationResult> result =
        mBlueServiceOperationFactory.newInstance(operationType, modelServiceBatchParams)
            .startOnMainThread();

    return result;
  }

  /**
   * Returns an integer packing the low bytes of the container, screen and
   * cell coordinates as 8:8:8:8.
   */
  public static int getCellLayoutChildId(
      long container, int screen, int localCellX, int localCellY) {
    // Example: container -100, screen 1, cell (2,3). (int)-100 & 0xFF is 0x9C, so the result is
    // 0x9C010203. Values above 255 keep only their low byte.
    return (((int) container & 0xFF) << 24)
        | ((screen & 0xFF) << 16) | ((localCellX & 0xFF) << 8) | (localCellY & 0xFF);
  }
  
  /**
   * Updates the cell counts of the workspace layout.
   */
  public void updateWorkspaceLayoutCells(int shortAxisCellCount, int longAxisCellCount) {
    // Affects grids and folders made from now on; stored items are not moved.
    mCellCountX = shortAxisCellCount;
    mCellCountY = longAxisCellCount;
  }

  /**
   * Returns at once with whether the model lock was taken, without the UI-thread assertion that
   * lock makes.
   */
  public synchronized boolean tryLock() {
    return mModelUpdateLock.tryLock();
  }

  /**
   * Blocks until the model lock is free; asserts a non-UI thread so the UI thread cannot block
   * here.
   */
  public void lock() {
    mAndroidThreadUtil.assertOnNonUiThread();
    mModelUpdateLock.lock();
  }

  /**
   * An unlock by a thread not holding the lock is logged instead of thrown.
   */
  public void unlock() {
    try {
      mModelUpdateLock.unlock();
    } catch (IllegalMonitorStateException illegalMonitorStateException) {
      BLog.e(TAG, "Caught a bad unlock attempt.", illegalMonitorStateException);
    }
  }

  /**
   * Reloads the shortcuts and applications caches.
   */
  public void reloadCaches() {
    // Starts LOAD_SHORTCUTS and LOAD_APPS on their own, both timed from the same start. It does
    // not touch the initializing flags or the pending futures, so it can overlap a load started by
    // loadApps.
    long loadStart = SystemClock.elapsedRealtime();
    ListenableFuture<OperationResult> loadFuture = runLaunchablesModelService(
        LaunchablesModelServiceHandler.LOAD_SHORTCUTS, null, false);
    Futures.addCallback(
        loadFuture,
        new ShortcutsCallback(loadStart),
        mUiExecutorService);
    ListenableFuture<OperationResult> loadAppsFuture = runLaunchablesModelService(
        LaunchablesModelServiceHandler.LOAD_APPS, null, false);
    Futures.addCallback(
        loadAppsFuture,
        new ApplicationsCallback(loadStart),
        mUiExecutorService);
  }
  
  /**
   * If the mcc of the configuration changed, update the shortcut labels.
   */
  public void updateDeviceConfigurationIfNeeded() {
    // The stored value is updated on every call, so one country change triggers one relabel.
    final Configuration config = mApp.getApplicationContext().getResources().getConfiguration();
    if (mPreviousConfigMcc != config.mcc) {
      BLog.d(TAG, "Reload apps on config change. curr_mcc:"
          + config.mcc + " prevmcc:" + mPreviousConfigMcc);
      updateShortcutsLabels();
    }
    mPreviousConfigMcc = config.mcc;
  }

  public void updateWallpaper() {
    notifyWallpaperChangedIfNeeded();
  }

  private void notifyWallpaperChangedIfNeeded() {
    notifyWallpaperChangedOnUIThread();
  }

  /**
   * Adds each package to mAllAppsList, then reports the collected additions once.
   */
  public void addApplications(String[] packages) {
    for (int i = 0; i < packages.length; i++) {
      mAllAppsList.addPackage(mApp, packages[i]);
    }
    notifyApplicationsAddedIfNeeded();
  }

  public void addApplicationsForTesting(String[] packages) {
    for (int i = 0; i < packages.length; i++) {
      mAllAppsList.addPackageForTest(mApp, packages[i]);
    }
    notifyApplicationsAddedIfNeeded();
  }
  
  private void notifyApplicationsAddedIfNeeded() {

    // The pending list is taken and replaced, so each added app is reported once. With nothing
    // pending, added is null and only onPackagesUpdated is delivered.
    ArrayList<ApplicationInfo> added = null;
    if (mAllAppsList.added.size() > 0) {
      added = mAllAppsList.added;
      mAllAppsList.added = Lists.newArrayList();
    }

    notifyApplicationUpdatesOnUIThread(
        added,
        null,
        null,
        false);
  }

  public void updateApplications(String[] packages) {
    for (int i = 0; i < packages.length; i++) {
      mAllAppsList.updatePackage(mApp, packages[i]);
    }
    notifyApplicationsUpdatedIfNeeded();
  }

  public void updateApplicationsForTesting(String[] packages) {
    for (int i = 0; i < packages.length; i++) {
      mAllAppsList.updatePackageForTest(mApp, packages[i]);
    }
    notifyApplicationsUpdatedIfNeeded();
  }

  /**
   * Takes all three pending lists. Shortcuts of removed apps are deleted before listeners hear of
   * it; shortcuts of modified apps are refreshed after.
   */
  private void notifyApplicationsUpdatedIfNeeded() {

    ArrayList<ApplicationInfo> added = null;
    ArrayList<ApplicationInfo> modified = null;
    ArrayList<ApplicationInfo> removed = null;
    if (mAllAppsList.added.size() > 0) {
      added = mAllAppsList.added;
      mAllAppsList.added = Lists.newArrayList();
    }
    if (mAllAppsList.modified.size() > 0) {
      modified = mAllAppsList.modified;
      mAllAppsList.modified = Lists.newArrayList();
    }
    if (mAllAppsList.removed.size() > 0) {
      removed = mAllAppsList.removed;
      mAllAppsList.removed = Lists.newArrayList();
      // Remove the shortcuts of the removed applications.
      removeShortcutsForApplications(removed);
    }

    notifyApplicationUpdatesOnUIThread(added, modified, removed, false);

    updateAppShortcuts(modified, true);
  }

  /**
   * Updates the shortcuts associated with a list of applications.
   */
  private void updateAppShortcuts(final @Nullable List<ApplicationInfo> apps, boolean notify) {
    // Null or empty input returns before the PackageManager is queried.
    if (apps == null || apps.isEmpty()) {
      return;
    }

    final PackageManager manager = mApp.getPackageManager();
    final Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    final List<ResolveInfo> shortcuts = manager.queryIntentActivities(shortcutIntent, 0);
    final List<ShortcutInfo> itemInfos = Lists.newArrayList();

    for (ApplicationInfo applicationInfo : apps) {
      for (ResolveInfo resolveInfo : shortcuts) {
        final String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
        if (packageName.equals(applicationInfo.getPackageName())) {
          continue;
        }
      }

      // Every cached shortcut whose intent matches the app gets the app's data copied in, is saved
      // with updateShortcut and is collected for a single onShortcutsChanged callback.
      final ShortcutInfo info = new ShortcutInfo(applicationInfo);
      final List<ShortcutInfo> shortcutsByIntent = getShortcutsByIntent(info);
      for (ShortcutInfo shortcutInfo : shortcutsByIntent) {
        shortcutInfo.copy(info);
        updateShortcut(shortcutInfo);
        itemInfos.add(shortcutInfo);
      }
    }
    if (notify) {
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          for (ShortcutInfo info : itemInfos) {
            if (info instanceof ShortcutInfo) {
              mDashInteractionLogger.reportEvent(
                  new LaunchablesEventTypes.ModelOpShortcutEvent.Update(info));
            }
          }
          if (mShortcutsListener != null) {
            mShortcutsListener.onShortcutsChanged(itemInfos);
          }
        }
      });
    }
  }

  /**
   * Linear scan of all cached items; returns every ShortcutInfo whose intent equals the given one,
   * so duplicates on several screens are all found.
   */
  private List<ShortcutInfo> getShortcutsByIntent(final ShortcutInfo updatedInfo) {
    List<ShortcutInfo> list = Lists.newArrayList();
    for (ItemInfo itemInfo : sItemsIdMap.values()) {
      if (itemInfo instanceof ShortcutInfo) {
        final ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        if (shortcutInfo.equalsIntent(updatedInfo)) {
          list.add(shortcutInfo);
        }
      }
    }
    return list;
  }

  /**
   * Listeners are told only when at least one app was actually removed; permanent is passed on to
   * onAppsRemoved.
   */
  public void removeApplications(String[] packages, boolean permanent) {
    for (int i = 0; i < packages.length; i++) {
      mAllAppsList.removePackage(packages[i]);
    }
    notifyApplicationsRemoved(permanent);
  }

  public void removeApplicationsForTesting(String[] packages) {
    for (int i = 0; i < packages.length; i++) {
      mAllAppsList.removePackageForTest(packages[i]);
    }
    notifyApplicationsRemoved(true /* permanent */);
  }

  private void notifyApplicationsRemoved(boolean permanent) {
    if (mAllAppsList.removed.size() > 0) {
      ArrayList<ApplicationInfo> removed = mAllAppsList.removed;
      mAllAppsList.removed = Lists.newArrayList();
      // Remove the shortcuts of the removed applications.
      removeShortcutsForApplications(removed);
      notifyApplicationUpdatesOnUIThread(null, null, removed, permanent);
    }
  }

  /**
   * Run the callbacks for the application updates on the UI thread.
   * 
   * @param isRemovalPermanent - Whether the removal is permanent, i.e., further user activation of
   *        the application is not expected.
   */
  private void notifyApplicationUpdatesOnUIThread(@Nullable final ArrayList<ApplicationInfo> added,
      @Nullable final ArrayList<ApplicationInfo> modified,
      @Nullable final ArrayList<ApplicationInfo> removed,
      final boolean isRemovalPermanent) {
    // The listener is read when the runnable runs; with none set, nothing is logged or delivered.
    // Each non-null list is logged per app and delivered, and onPackagesUpdated comes last even
    // when all three lists are null.
    mAndroidThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AppsListener appsListener = getAppsListener();
        if (appsListener == null) {
          return;
        }
        if (added != null) {
            for (ApplicationInfo appInfo : added) {
              mDashInteractionLogger.reportEvent(
                  new LaunchablesEventTypes.ModelOpApplicationEvent.Add(appInfo));
            }
            appsListener.onAppsAdded(added);
        }
        if (modified != null) {
            for (ApplicationInfo appInfo : modified) {
              mDashInteractionLogger.reportEvent(
                  new LaunchablesEventTypes.ModelOpApplicationEvent.Update(appInfo));
            }
            appsListener.onAppsUpdated(modified);
        }
        if (removed != null) {
            for (ApplicationInfo appInfo : removed) {
              mDashInteractionLogger.reportEvent(
                  new LaunchablesEventTypes.ModelOpApplicationEvent.Remove(appInfo));
            }
            appsListener.onAppsRemoved(removed, isRemovalPermanent);
        }
        appsListener.onPackagesUpdated();
      }
    });
  }

  private void notifyWallpaperChangedOnUIThread() {
    // Suggests the display size as the wallpaper's desired dimensions, then passes the current
    // wallpaper info (null when the wallpaper is not a live one) and drawable.
    mAndroidThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WallpaperListener wallpaperListener = getWallpaperListener();
        if (wallpaperListener != null) {
          // Suggest desired dimensions
          Point displaySize = new Point();
          CompatApiLevel13.setDisplaySizeOnPoint(mWindowManager.getDefaultDisplay(), displaySize);
          mWallpaperManager.suggestDesiredDimensions(displaySize.x, displaySize.y);

          // Notify the listener
          mWallpaperListener.onWallpaperChanged(
              mWallpaperManager.getWallpaperInfo(),
              mWallpaperManager.getDrawable());
        }
      }
    });
  }

  /**
   * Calculate the first available cell going right by rows, or the first cell
   * of the screen after the last one.
   */
  private int[] findFirstEmptyCell(boolean[][][] occupied, int lastScreen) {
    // Scans each screen row by row, x inside y, indexing occupied as [screen][x][y]. Example: 4x4
    // grid with screen 0 full and screen 1 having (0,0) taken gives {1,1,0}. If every scanned cell
    // is taken, the result is the first cell of screen lastScreen + 1.
    int[] nextScreenCell = new int[3];
    for (int i = 0; i <= lastScreen; i++) {
      for (int j = 0; j < mCellCountY; j++) {
        for (int k = 0; k < mCellCountX; k++) {
          if (!occupied[i][k][j]) {
            nextScreenCell[0] = i;
            nextScreenCell[1] = k;
            nextScreenCell[2] = j;
            return nextScreenCell;
          }
        }
      }
    }

    nextScreenCell[0] = lastScreen + 1;
    nextScreenCell[1] = 0;
    nextScreenCell[2] = 0;
    return nextScreenCell;
  }

  /**
   * Icon precedence: a bitmap extra (marked custom), else an icon resource looked up by name in
   * its package, else fallbackIcon, else the default icon with usingFallbackIcon set. The title is
   * null when the name extra is missing.
   */
  private ShortcutInfo infoFromShortcutIntent(Intent data, Bitmap fallbackIcon) {
    Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
    Parcelable bitmapObj = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

    if (intent == null) {
      // If the intent is null, we can't construct a valid ShorcutInfo,
      // so we return null
      BLog.e(TAG, "Can't construct ShorcutInfo with null intent");
      return null;
    }

    Bitmap icon = null;
    boolean customIcon = false;
    Intent.ShortcutIconResource iconResource = null;

    if ((bitmapObj != null) && (bitmapObj instanceof Bitmap)) {
      icon = Utilities.createIconBitmap(new FastBitmapDrawable((Bitmap) bitmapObj), mApp);
      customIcon = true;
    } else {
      Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
      if (extra != null && extra instanceof Intent.ShortcutIconResource) {
        try {
          iconResource = (Intent.ShortcutIconResource) extra;
          final PackageManager packageManager = mApp.getPackageManager();
          Resources resources =
              packageManager.getResourcesForApplication(iconResource.packageName);
          final int id = resources.getIdentifier(iconResource.resourceName, null, null);
          icon = Utilities.createIconBitmap(mIconCache.getFullResIcon(resources, id), mApp);
        } catch (Exception e) {
          BLog.w(TAG, "Could not load shortcut icon: " + extra);
        }
      }
    }

    final ShortcutInfo info = new ShortcutInfo();

    if (icon == null) {
      if (fallbackIcon != null) {
        icon = fallbackIcon;
      } else {
        icon = getFallbackIcon();
        info.usingFallbackIcon = true;
      }
    }
    info.setIcon(icon);

    info.title = name;
    info.intent = intent;
    info.customIcon = customIcon;
    info.iconResource = iconResource;

    return info;
  }

  /**
   * Queues the stored blob, which may be null, only for shortcuts whose icon is neither custom nor
   * the fallback; returns whether it queued.
   */
  private boolean queueIconToBeChecked(HashMap<Object, byte[]> cache,
      ShortcutInfo info,
      Cursor c,
      int iconIndex) {
    // If apps can't be on SD, don't even bother.
    boolean queued = false;
    if (mAppsCanBeOnExternalStorage) {
      if (!info.customIcon && !info.usingFallbackIcon) {
        cache.put(info, c.getBlob(iconIndex));
        queued = true;
      }
    }
    return queued;
  }

  /**
   * Lazily update icons as needed.
   */
  private void updateSavedIcon(Context context, ShortcutInfo info, byte[] data) {
    // Rewrites the row when the stored icon is missing, fails to decode or differs from the
    // current icon under sameAs; matching icons cause no write.
    boolean needSave = false;
    try {
      if (data != null) {
        final Bitmap saved = FbBitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap loaded = info.getIcon(mIconCache);
        needSave = !CompatApiLevel12.sameAs(saved, loaded);
      } else {
        // No icon saved yet.
        needSave = true;
      }
    } catch (Exception e) {
      needSave = true;
    }
    if (needSave) {
      BLog.d(TAG, "going to save icon bitmap for info=" + info);
      updateItemInDatabase(info);
    }
  }

  /**
   * Find the folder with the given id, creating it if it isn't there yet.
   */
  private FolderInfo findOrMakeFolder(HashMap<Long, FolderInfo> folders, long id) {
    // New folders are made with mCellCountX * mCellCountY, e.g. 20 for a 4x5 grid, and registered
    // in the given map so later rows with the same id reuse them.
    FolderInfo folderInfo = folders.get(id);
    if (folderInfo == null) {
      folderInfo = new FolderInfo((mCellCountX * mCellCountY));
      folders.put(id, folderInfo);
    }
    return folderInfo;
  }

  /**
   * Return the ComponentName of a resolveInfo.
   */
  public static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
    // Uses the activity when the resolve result has one and otherwise the service.
    if (info.activityInfo != null) {
      return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    } else {
      return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
  }

  /**
   * Compares resolve infos by their labels, caching the loaded labels.
   */
  public static class ShortcutNameComparator implements Comparator<ResolveInfo> {
    /**
     * Each label is looked up in the label cache and loaded from the PackageManager only on a
     * miss, so a sort loads each app's label once and later loads reuse it.
     */
    private PackageManager mPackageManager;
    private LabelCache mLabelCache;

    ShortcutNameComparator(PackageManager pm, LabelCache labelCache) {
      mPackageManager = pm;
      mLabelCache = labelCache;
    }

    @Override
    public final int compare(ResolveInfo a, ResolveInfo b) {
      CharSequence labelA;
      CharSequence labelB;
      final ComponentName keyA = getComponentNameFromResolveInfo(a);
      final ComponentName keyB = getComponentNameFromResolveInfo(b);
      if (mLabelCache.containsKey(keyA)) {
        labelA = mLabelCache.get(keyA);
      } else {
        labelA = a.loadLabel(mPackageManager).toString();
        mLabelCache.put(keyA, labelA);
      }
      if (mLabelCache.containsKey(keyB)) {
        labelB = mLabelCache.get(keyB);
      } else {
        labelB = b.loadLabel(mPackageManager).toString();
        mLabelCache.put(keyB, labelB);
      }
      return sCollator.compare(labelA, labelB);
    }
  }
  
  private boolean isDashEnabled() {
    return mIsDashEnabledProvider.get().booleanValue();
  }

  private boolean isDashInHomeScreenMode() {
    return mIsHomeScreenModeEnabledProvider.get().booleanValue();
  }

  /**
   * Determine on the UI thread if this model is setting up internal data
   * structures.
   */
  private boolean isInitializing() {
    // Asserts the UI thread because the flags it reads are changed only there.
    mAndroidThreadUtil.assertOnUiThread();
    return mAppsInitializing || mShortcutsInitializing;
  }

  private void clearIsInitializing() {
    mAndroidThreadUtil.assertOnUiThread();
    mAppsInitializing = false;
    mShortcutsInitializing = false;
  }

  private void setAppsInitializing(boolean isInitializing) {
    mAndroidThreadUtil.assertOnUiThread();
    mAppsInitializing = isInitializing;
  }

  private void setShortcutsInitializing(boolean isInitializing) {
    mAndroidThreadUtil.assertOnUiThread();
    mShortcutsInitializing = isInitializing;
  }

  /**
   * Logs the current shortcuts listener and the four app lists for debugging.
   */
  public void dumpState() {
    BLog.d(TAG, "mShortcutsListenerWeakReference=" + getShortcutsListener());
    ApplicationInfo.dumpApplicationInfoList(TAG, "mAllAppsList.data", mAllAppsList.getData());
    ApplicationInfo.dumpApplicationInfoList(TAG, "mAllAppsList.added", mAllAppsList.added);
    ApplicationInfo.dumpApplicationInfoList(TAG, "mAllAppsList.removed", mAllAppsList.removed);
    ApplicationInfo.dumpApplicationInfoList(TAG, "mAllAppsList.modified", mAllAppsList.modified);
  }

  public static interface AppsListener {
    public void onLoadAllApplications(List<ApplicationInfo> apps);

    public void onAppsAdded(ArrayList<ApplicationInfo> apps);

    public void onAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent);

    public void onAppsUpdated(ArrayList<ApplicationInfo> apps);

    public void onError(Exception e);

    public void onPackagesUpdated();

    public boolean isAllAppsButtonRank(int rank);
  }

  public static interface ShortcutsListener {
    public void onBeforeLoadShortcuts();

    public void onLoadShortcuts(List<ItemInfo> shortcuts);

    public void onAfterLoadShortcuts();

    public void onError(Exception e);

    public void onSearchablesChanged();

    public void onShortcutsAdded(List<ShortcutInfo> shortcuts);

    public void onShortcutsRemoved(List<? extends ItemInfo> shortcuts);

    public void onShortcutsChanged(List<ShortcutInfo> shortcuts);

    public void onDuplicateShortcutIgnored(ShortcutInfo shortcut);

    public void onFolderAdded(FolderInfo folder);

    public void onFoldersChanged(List<FolderInfo> folder);

    public void onFoldersRemoved(List<FolderInfo> folder);
  }

  public static interface WallpaperListener {
    public void onWallpaperChanged(
        @Nullable WallpaperInfo wallPaperInfo,
        @Nullable Drawable wallpaperDrawable);
  }

  /**
   * Logs results of loading all launchables apps.
   */
  private final class ApplicationsCallback extends OperationResultFutureCallback {
    /**
     * Both branches clear the apps-initializing flag before the Dash check, so a later init or
     * loadApps is not blocked even when nothing is reported.
     */
    private final long mLoadStartElapsedTimeMs;

    public ApplicationsCallback(long loadStartElapsedTimeMs) {
      mLoadStartElapsedTimeMs = loadStartElapsedTimeMs;
    }

    @Override
    public void onSuccessfulResult(OperationResult result) {
      mAndroidThreadUtil.assertOnUiThread();
      setAppsInitializing(false);
      if (!isDashEnabled()) {
        return;
      }

      long loadEnd = SystemClock.elapsedRealtime();
      long loadTimeMs = loadEnd - mLoadStartElapsedTimeMs;
      // A copy, so the listener cannot change the model's own list.
      ArrayList<ApplicationInfo> applications = Lists.newArrayList(mAllAppsList.getData());

      mDashInteractionLogger.reportEvent(
          new LaunchablesEventTypes.LoadApplicationsEvent(true /* success */, loadTimeMs,
              applications));

      AppsListener appsListener = getAppsListener();
      if (appsListener != null) {
        appsListener.onLoadAllApplications(applications);
      }
    }

    @Override
    protected void onServiceException(ServiceException e) {
      mAndroidThreadUtil.assertOnUiThread();
      setAppsInitializing(false);
      if (!isDashEnabled()) {
        return;
      }

      long loadEnd = SystemClock.elapsedRealtime();
      long loadTimeMs = loadEnd - mLoadStartElapsedTimeMs;
      mDashInteractionLogger.reportEvent(new LaunchablesEventTypes.LoadApplicationsEvent(
          false /* success */, loadTimeMs, null /* applications */));

      AppsListener appsListener = getAppsListener();
      if (appsListener != null) {
        appsListener.onError(e);
      }
    }
  }

  /**
   * Logs results of loading launchables shortcuts.
   */
  private final class ShortcutsCallback extends OperationResultFutureCallback {
    /**
     * Every branch wakes threads in waitForShortcutsInitialization. On success they wake after the
     * listener has the items; on failure the flag stays unset, so they wait for a later load.
     */
    private final long mLoadStartElapsedTimeMs;

    public ShortcutsCallback(long loadStartElapsedTimeMs) {
      mLoadStartElapsedTimeMs = loadStartElapsedTimeMs;
    }

    @Override
    public void onSuccessfulResult(OperationResult result) {
      mAndroidThreadUtil.assertOnUiThread();
      setShortcutsInitializing(false);
      if (!isDashEnabled()) {
        notifyShortcutsInitializationComplete();
        return;
      }

      long loadEnd = SystemClock.elapsedRealtime();
      long loadTimeMs = loadEnd - mLoadStartElapsedTimeMs;
      // Snapshot of the cache taken when the callback runs, also used for the load event.
      ArrayList<ItemInfo> items = Lists.newArrayList(sItemsIdMap.values());

      mDashInteractionLogger.reportEvent(new LaunchablesEventTypes.LoadShortcutsEvent(
          true /* success */, loadTimeMs, items));

      ShortcutsListener shortcutsListener = getShortcutsListener();
      if (getShortcutsListener() != null) {
        shortcutsListener.onLoadShortcuts(items);
      }
      notifyShortcutsInitializationComplete();
    }

    @Override
    protected void onServiceException(ServiceException e) {
      mAndroidThreadUtil.assertOnUiThread();
      setShortcutsInitializing(false);
      notifyShortcutsInitializationComplete();
      if (!isDashEnabled()) {
        return;
      }

      long loadEnd = SystemClock.elapsedRealtime();
      long loadTimeMs = loadEnd - mLoadStartElapsedTimeMs;
      mDashInteractionLogger.reportEvent(new LaunchablesEventTypes.LoadShortcutsEvent(
          false /* success */, loadTimeMs, null));

      ShortcutsListener shortcutsListener = getShortcutsListener();
      if (shortcutsListener != null) {
        shortcutsListener.onError(e);
      }
    }
  }
}

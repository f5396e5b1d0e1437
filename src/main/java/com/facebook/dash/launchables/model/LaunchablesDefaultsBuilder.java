package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.facebook.R;
import com.facebook.base.SignatureType;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.dash.launchables.fragment.LaunchablesUiUtil;
import com.facebook.debug.log.BLog;
import com.facebook.homeintent.HomeIntentHandlerHelper;
import com.facebook.inject.FbInjector;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Builds the default Launchables items.
 *
 * The items are migrated from the v1 launcher if requested. Otherwise they are loaded from the
 * pre-packaged shortcuts or imported from the device's default launcher, depending on the
 * {@link DefaultShortcutsType}. If no items are found, the fallback defaults are used.
 *
 * Items imported from the default launcher come in three kinds: dock items, home page items
 * (shortcuts, folders) and shortcuts nested in folders. Dock items are moved onto a single-row
 * dock, home pages are reordered starting from the default home page, and folders are either
 * kept or flattened into top-level shortcuts.
 */
public class LaunchablesDefaultsBuilder {
  private static final String LAUNCHABLES_IMPORT_SUCCESS_TAG = "LaunchablesImportSuccess";
  private static final String LAUNCHABLES_IMPORT_EXCEPTION_TAG = "LaunchablesImportException";
  private static final String LAUNCHABLES_MIGRATION_SUCCESS_TAG = "LaunchablesMigrationSuccess";
  private static final String LAUNCHABLES_MIGRATION_EXCEPTION_TAG = "LaunchablesMigrationException";

  // Launcher content provider authorities.
  @VisibleForTesting
  protected static final String STOCK_ICS_AUTHORITY = "com.android.launcher2.settings";
  @VisibleForTesting
  protected static final String TOUCHWIZ_ICS_AUTHORITY = "com.sec.android.app.launcher.settings";
  protected static final String SENSE_ICS_AUTHORITY = "com.htc.launcher.settings";
  @VisibleForTesting
  protected static final String STOCK_GB_AUTHORITY = "com.android.launcher.settings";
  @VisibleForTesting
  protected static final String TOUCHWIS_GB_AUTHORITY = "com.sec.android.app.twlauncher.settings";

  @VisibleForTesting
  protected static final Uri STOCK_ICS_URI =
      Uri.parse("content://" + STOCK_ICS_AUTHORITY + "/favorites");
  @VisibleForTesting
  protected static final Uri STOCK_GB_URI =
      Uri.parse("content://" + STOCK_GB_AUTHORITY + "/favorites");
  @VisibleForTesting
  protected static final Uri TOUCHWIZ_ICS_URI =
      Uri.parse("content://" + TOUCHWIZ_ICS_AUTHORITY + "/favorites");
  @VisibleForTesting
  protected static final Uri TOUCHWIZ_GB_URI =
      Uri.parse("content://" + TOUCHWIS_GB_AUTHORITY + "/favorites");
  protected static final Uri SENSE_ICS_URI =
      Uri.parse("content://" + SENSE_ICS_AUTHORITY + "/favorites");

  private static final String UNKNOWN_WIDGET = "unknown_widget";

  // Default shortcuts builders
  @VisibleForTesting
  static final int PRE_PACKAGED_SHORTCUTS_RESOURCE = R.xml.default_shortcuts;
  @VisibleForTesting
  static final int PRE_PACKAGED_DOCK_SHORTCUTS_RESOURCE = R.xml.default_dock_shortcuts;
  @VisibleForTesting
  static final int IMPORT_FALLBACK_SHORTCUTS_RESOURCE = R.xml.import_fallback_shortcuts;
  @VisibleForTesting
  static final int IMPORT_FALLBACK_DOCK_SHORTCUTS_RESOURCE = R.xml.import_fallback_dock_shortcuts;

  public static enum DefaultShortcutsType {
    // The default shortcuts are not required.
    NONE,
    // The default shortcuts are required, and they can be loaded from the provided XML in
    // PRE_PACKAGED_SHORTCUTS_RESOURCE
    PRE_PACKAGED_SHORTCUTS_RESOURCE,
    // The default shortcuts are required. The shortcuts will be imported from the default launcher.
    // If the default launcher import fails, then the default shortcuts will be loaded from
    // IMPORT_FALLBACK_SHORTCUTS_RESOURCE.
    DEFAULT_LAUNCHER,
  }

  private static final String WHERE = ""; // We import *everything*
  private static final String ORDER_BY = "cellX, cellY";
  private static final int INVALID_POSITION = -1;

  private static final Class<?> TAG = LaunchablesDefaultsBuilder.class;

  /*
   * Index of the "more" icon on the dock of the different launchers.
   */
  private static final int DOCK_MORE_ICON_ICS = 2;
  private static final int DOCK_MORE_ICON_HTC_ONE_SENSE = 2;
  private static final int DOCK_MORE_ICON_SENSE = 3;
  private static final int DOCK_MORE_ICON_TOUCHWIZ = 4;

  /*
   * Screen index of the default home page in the content provider of the different launchers.
   */
  private static final int HOME_PAGE_INDEX_ICS = 2;
  private static final int HOME_PAGE_INDEX_SENSE = 3;
  private static final int HOME_PAGE_INDEX_TOUCHWIZ = 3;
  private static final int HOME_PAGE_INDEX_TOUCHWIZ_S4 = 2;

  private static final int PAGE_OFFSET = 0;

  private final String mMainPackageName;
  private final Context mContext;
  private final InternalShortcutsBuilder mInternalShortcutsBuilder;
  private final LabelCache mLabelCache;
  private final IconCache mIconCache;
  private final PackageManager mPackageManager;
  private final Bitmap mFallbackIcon;
  private final FavoritesContract mFavoritesContract;
  private final PrePackagedDefaultShortcutsLoader mPrePackagedDefaultShortcutsLoader;
  private final HomeIntentHandlerHelper mHomeIntentHandlerHelper;
  private final LaunchablesItemSerializer mLaunchablesItemSerializer;
  private final FbErrorReporter mErrorReporter;
  private final DashInteractionLogger mInteractionLogger;
  private final boolean mShouldMigrateFromV1Launcher;
  private final boolean mImportFolders;
  private final AndroidThreadUtil mAndroidThreadUtil;
  private final SignatureType mSignatureType;

  private int mMaxPositionX;
  private int mMaxPositionY;
  private int mMaxDockShortcuts;
  private DefaultShortcutsType mDefaultShortcutsType;
  private boolean mBuildAllItems;
  private LauncherInfo mLauncherInfo;

  /** Cache for occupied pages used to reposition shortcuts. */
  private final List<OccupiedCellsOnPage> mOccupiedPages = Lists.newArrayList();

  private final ShortcutInfo.Builder.Postprocessor mPostprocessor =
      new ShortcutInfo.Builder.Postprocessor() {
        @Override
        public void process(Cursor c, ShortcutInfo item) {
          // Top-level shortcuts are absolutely positioned. We ignore
          // these positions
          // since we reimport and reposition the shortcuts later. However,
          // shortcuts
          // in folders are relatively positioned, which we shift based on
          // our
          // ICS/dock-GB logic.
          if (item.container != -100L
              && item.container != -101L) {
            // Runs only for shortcuts inside folders. Their coordinates are folded into a
            // single-row index in cellX. For example, with mMaxPositionX = 4, cellY = 1 and cellX
            // = 2 give cellX = 6.
            if (mLauncherInfo.isFolderUsingScreenForShortcutPosition()) {
              // Our dock uses screen for X. The folder interprets
              // cellX, so just put it on
              // row 0.
              item.cellX = item.screen >= 0 ? item.screen : 0;
            } else {
              // Our dock uses screen for Y and cellX for X. Alter
              // the shortcut to be in the
              // correct position on a row-by-row basis.
              item.cellX = (item.cellY * mMaxPositionX) + item.cellX;
            }

            // After folding, every folder shortcut is on row 0, so sorting in reading order later
            // compares only cellX.
            item.cellY = 0;
          }
        }
      };

  /** Used to log the default launcher shortcuts. */
  private List<ItemInfo> mDefaultLauncherItems = Lists.newArrayList();

  public LaunchablesDefaultsBuilder(Context context,
      AndroidThreadUtil androidThreadUtil,
      IconCache iconCache,
      LabelCache labelCache,
      PackageManager packageManager,
      DefaultShortcutsType defaultShortcutsType,
      Bitmap fallbackIcon,
      PrePackagedDefaultShortcutsLoader prePackagedDefaultShortcutsLoader,
      InternalShortcutsBuilder internalShortcutsBuilder,
      HomeIntentHandlerHelper homeIntentHandlerHelper,
      LaunchablesItemSerializer launchablesItemSerializer,
      FbErrorReporter errorReporter,
      DashInteractionLogger interactionLogger,
      FavoritesContract favoritesContract,
      String mainPackageName,
      boolean buildAllItems,
      boolean importFolders,
      boolean shouldMigrateFromV1Launcher,
      SignatureType signatureType) {
    mContext = context;
    mAndroidThreadUtil = androidThreadUtil;
    mIconCache = iconCache;
    mLabelCache = labelCache;
    mPackageManager = packageManager;
    // Required arguments fail fast at construction rather than during the import.
    mDefaultShortcutsType = Preconditions.checkNotNull(defaultShortcutsType);
    mFallbackIcon = Preconditions.checkNotNull(fallbackIcon);
    mPrePackagedDefaultShortcutsLoader =
        Preconditions.checkNotNull(prePackagedDefaultShortcutsLoader);
    mInternalShortcutsBuilder = Preconditions.checkNotNull(internalShortcutsBuilder);
    mHomeIntentHandlerHelper = homeIntentHandlerHelper;
    mLaunchablesItemSerializer = launchablesItemSerializer;
    mErrorReporter = errorReporter;
    mInteractionLogger = interactionLogger;
    mFavoritesContract = favoritesContract;
    mMainPackageName = mainPackageName;
    mBuildAllItems = buildAllItems;
    mImportFolders = importFolders;
    mShouldMigrateFromV1Launcher = shouldMigrateFromV1Launcher;
    mSignatureType = signatureType;

    mLauncherInfo = new LauncherInfo(mHomeIntentHandlerHelper);
  }

  /**
   * Gets the default shortcuts items.
   * @return the default items.
   */
  @Nullable
  public List<ItemInfo> buildDefaultItems() {
    Preconditions.checkNotNull(mDefaultShortcutsType);

    // The grid size must be known before any loading. Every cell index, folder capacity and page
    // wrap below depends on mMaxPositionX and mMaxPositionY.
    int[] optimalShortcutsGridSize =
        FbInjector.get(mContext).getInstance(LaunchablesUiUtil.class)
            .getOptimalShortcutsGridSize(mContext);
    mMaxPositionX = optimalShortcutsGridSize[0];
    mMaxPositionY = optimalShortcutsGridSize[1];
    mMaxDockShortcuts = mMaxPositionX;

    List<ItemInfo> shortcuts = Lists.newArrayList();

    if (mShouldMigrateFromV1Launcher) {
      try {
        shortcuts =
            loadLauncherItems(
                mFavoritesContract.getV1ContentUriNoNotification(mMainPackageName),
                false);
        List<ShortcutInfo> shortcutsExtractedFromFolders = removeFoldersIfNeeded(shortcuts);
        // With folders not imported, removeFoldersIfNeeded drops every folder from the list. With
        // folders imported, it returns single-shortcut folders as plain shortcuts, which are
        // appended here.
        shortcuts.addAll(shortcutsExtractedFromFolders);
      } catch (Throwable t) {
        // The items are then built as if there were no v1 launcher data.
        logV1LauncherDataLoadException(t);
      }
    }

    // True only when migration produced at least one item. An empty or failed migration takes the
    // import path below.
    boolean isV1LauncherDataLoaded = shortcuts != null && shortcuts.size() > 0;

    if (isV1LauncherDataLoaded) {
        try {
          // Dock items are added only when the migrated data has none. With type NONE nothing is
          // added here.
          if (!hasDockItems(shortcuts)) {
            if (DefaultShortcutsType.PRE_PACKAGED_SHORTCUTS_RESOURCE.equals(mDefaultShortcutsType)) {
              shortcuts.addAll(mPrePackagedDefaultShortcutsLoader.load(
                  PRE_PACKAGED_DOCK_SHORTCUTS_RESOURCE));
            } else if (DefaultShortcutsType.DEFAULT_LAUNCHER.equals(mDefaultShortcutsType)) {
              shortcuts.addAll(importDockItemsFromDefaultLauncher());
            }
          }

          logShortcutsMigrationAction(true);
        } catch (Throwable ex) {
          logShortcutsMigrationAction(false);
          logShortcutsMigrationException(ex);
          // The empty list makes us fall back to the fallback defaults below.
          shortcuts = Lists.newArrayList();
        }
    } else {
      try {
          if (DefaultShortcutsType.PRE_PACKAGED_SHORTCUTS_RESOURCE.equals(mDefaultShortcutsType)) {
            shortcuts = mPrePackagedDefaultShortcutsLoader.load(
                PRE_PACKAGED_DOCK_SHORTCUTS_RESOURCE);
            shortcuts.addAll(mPrePackagedDefaultShortcutsLoader.load(
                PRE_PACKAGED_SHORTCUTS_RESOURCE));
          } else if (DefaultShortcutsType.DEFAULT_LAUNCHER.equals(mDefaultShortcutsType)) {
            // A null result, meaning the provider could not be read, logs zero items and leads to
            // the fallback below.
            shortcuts = importItemsFromDefaultLauncher();
          }

          logShortcutsImportAction(mDefaultLauncherItems, shortcuts != null ? shortcuts.size() : 0);
      } catch (Throwable ex) {
          logShortcutsImportException(ex);
          // The empty list makes us fall back to the fallback defaults below.
          shortcuts = Lists.newArrayList();
      }
    }

    // This also covers type NONE when nothing was migrated, since the list is still empty. In that
    // case the fallback defaults are returned.
    if (null == shortcuts || shortcuts.size() == 0) {
      shortcuts = buildItemsFromFallbackDefaults();
      // The flag records whether the fallback replaced migrated data or import data.
      logFallbackAction(isV1LauncherDataLoaded);
    }

    return shortcuts;
  }

  private List<ItemInfo> importDockItemsFromDefaultLauncher() {
    // Launcher detection is redone here, so the dock URI and dock layout reflect the current
    // default launcher.
    mLauncherInfo = new LauncherInfo(mHomeIntentHandlerHelper);
    List<ItemInfo> dockItems = loadDockItemsFromDefaultLauncher(mLauncherInfo);
    if (dockItems == null) {
      return Lists.newArrayList();
    }

    extractShortcutsFromDockFoldersIfNeeded(dockItems);
    adjustDockShortcutPositionIfNeeded(dockItems, mLauncherInfo);
    removeOverlappingItems(dockItems, mLauncherInfo);
    return dockItems;
  }

  /**
   * Loads dock items and their nested items from the default launcher.
   *
   * If any dock folders are encountered, the shortcuts within those dock folders are loaded
   * as well.
   *
   * @param launcherInfo used to determine the launcher type, if necessary.
   * @return a {@code List} containing {@link ShortcutInfo} and/or {@link FolderInfo}s found on the
   *   dock. The folders may contain extra {@code ShortcutInfo}s. It may also be an empty list. It
   *   is {@code null} if the content provider couldn't be queried.
   */
  private List<ItemInfo> loadDockItemsFromDefaultLauncher(LauncherInfo launcherInfo) {
    final Uri appDBUri = launcherInfo.getContentProviderUri();

    Cursor itemsCursor = mContext.getContentResolver().query(appDBUri, null,
        "container=-101",
        null,
        ORDER_BY);

    // A null cursor means the provider could not be queried, which is distinct from an empty dock.
    if (itemsCursor == null) {
      return null;
    }

    List<ItemInfo> defaultItems = Lists.newArrayList();
    final int itemTypeIndex = itemsCursor.getColumnIndexOrThrow("itemType");

    // This resets the logged rows, so a dock import logs only dock rows and the rows of dock
    // folders.
    mDefaultLauncherItems = Lists.newArrayList();
    try {
      while (itemsCursor.moveToNext()) {
        logLauncherItemEntry(itemsCursor, mDefaultLauncherItems);
        int itemType = itemsCursor.getInt(itemTypeIndex);

        if (launcherInfo.isShortcut(itemType)) {
          ShortcutInfo shortcutItem =
              new ShortcutInfo.Builder(
                  mContext, mPackageManager, mInternalShortcutsBuilder, mIconCache, mLabelCache,
                  mFallbackIcon, mMaxPositionX, mMaxPositionY)
                      .setShortcutsPageOffset(PAGE_OFFSET)
                      .buildFromCursor(itemsCursor);
          if (shortcutItem != null) {
            defaultItems.add(shortcutItem);
          }
        } else if (launcherInfo.isFolder(itemType)) {
          FolderInfo parentInfo =
              new FolderInfo.Builder(mMaxPositionX * mMaxPositionY).buildFromCursor(
                  itemsCursor);
          // The dock query returns only rows with container -101, so each folder's contents need
          // their own query.
          loadFolderContents(parentInfo, launcherInfo);
          defaultItems.add(parentInfo);
        }
      }
    } finally {
      itemsCursor.close();
    }

    return defaultItems;
  }

  /**
   * Builds and returns a list of items from the fallback defaults.
   *
   * @return a {@code List} containing fallback items parsed from the corresponding XML files.
   */
  public List<ItemInfo> buildItemsFromFallbackDefaults() {
    // The dock items come first in the returned list, followed by the home items.
    List<ItemInfo> items = loadDockItemsFromFallbackDefaults(mMaxPositionX);
    items.addAll(loadItemsFromFallbackDefaults());

    return items;
  }

  /**
   * Loads dock items from the fallback defaults.
   *
   * @return a {@code List} containing dock items parsed from the corresponding XML files.
   */
  private List<ItemInfo> loadDockItemsFromFallbackDefaults(int maxDockShortcuts) {
    // buildItemsFromFallbackDefaults is public, and the grid size is set only by
    // buildDefaultItems. Calling it first leaves mMaxPositionX at 0 and fails here.
    Preconditions.checkArgument(maxDockShortcuts > 0);

    List<ItemInfo> fallbackDockItems = Lists.newArrayList();
    List<ItemInfo> dockItemsFromFallbackDefaults =
        mPrePackagedDefaultShortcutsLoader.load(IMPORT_FALLBACK_DOCK_SHORTCUTS_RESOURCE);
    int i = 0;
    for (ItemInfo itemInfo : dockItemsFromFallbackDefaults) {
      // The dock holds one row of mMaxPositionX slots. With 4 columns and 6 fallback dock items,
      // the first four get cellX 0 to 3 and the rest are dropped.
      if (i >= maxDockShortcuts) {
        break;
      }
      itemInfo.cellX = i++;
      fallbackDockItems.add(itemInfo);
    }

    return fallbackDockItems;
  }

  /**
   * Loads the items from the fallback defaults.
   *
   * @return a {@code List} containing fallback items parsed from the corresponding XML files.
   */
  private List<ItemInfo> loadItemsFromFallbackDefaults() {
    List<ItemInfo> itemsFromFallbackDefaults =
        mPrePackagedDefaultShortcutsLoader.load(IMPORT_FALLBACK_SHORTCUTS_RESOURCE);
    // Fills the grid in reading order and wraps to a new page. On a 4x4 grid the seventeenth item
    // lands on page 1 at (0, 0).
    int positionX = 0;
    int positionY = 0;
    int page = 0;
    for (ItemInfo itemInfo : itemsFromFallbackDefaults) {
      itemInfo.cellX = positionX;
      itemInfo.cellY = positionY;
      itemInfo.screen = page;

      // Increments position.
      if (++positionX >= mMaxPositionX) {
        positionX = 0;
        positionY++;
      }
      if (positionY >= mMaxPositionY) {
        positionY = 0;
        page++;
      }
    }

    return itemsFromFallbackDefaults;
  }

  /**
   * Returns the {@link ItemInfo}s representing the user's default launcher home screen and dock,
   * repositioned for the Launchables pages. The default launcher's database is not modified.
   *
   * Home pages are placed starting with the default home page, followed by its neighbours on
   * the left and right. Folders with a single shortcut are turned into top-level shortcuts, and
   * items that end up on an occupied cell are moved to the nearest vacant cell.
   *
   * Must not be called on the UI thread.
   *
   * @return the imported items, or {@code null} if the launcher's items couldn't be loaded.
   */
  @Nullable
  @VisibleForTesting
  protected List<ItemInfo> importItemsFromDefaultLauncher() {
    // This runs content provider queries, which block.
    mAndroidThreadUtil.assertOnNonUiThread();
    Preconditions.checkNotNull(mIconCache);
    Preconditions.checkNotNull(mPackageManager);
    Preconditions.checkNotNull(mContext);
    Preconditions.checkNotNull(mFallbackIcon);
    Preconditions.checkNotNull(mAndroidThreadUtil);
    Preconditions.checkNotNull(mHomeIntentHandlerHelper);

    // Map of Home items keyed by page index.
    final DefaultLauncherPages defaultLauncherPages = new DefaultLauncherPages();

    // Import all items from the specified content provider Uri. The resulting list
    // may contain Folders with ShortcutInfos belonging to that folder in the .contents field.
    List<ItemInfo> itemsWithFolders = loadLauncherItems(mLauncherInfo.getContentProviderUri(),
        true);

    if (itemsWithFolders == null) {
      return null;
    }

    // Dock items are adjusted here. They never enter the paged map, because only container -100 is
    // paged.
    adjustDockShortcutPositionIfNeeded(itemsWithFolders, mLauncherInfo);

    // Assemble a DefaultLauncherPages map and import the items by Page index.
    addItemstoLauncherPages(itemsWithFolders, defaultLauncherPages);
    // Mutates itemsWithFolders in place: moves items, removes folders and appends flattened
    // shortcuts.
    importShortcuts(itemsWithFolders, defaultLauncherPages);

    // Overlaps are removed last, after every item has its final position.
    return removeOverlappingItems(itemsWithFolders, mLauncherInfo);
  }

  /**
   * Loads all launcher items from the specified content provider Uri.
   *
   * @return a {@code List} of {@link ItemInfo} objects representing all the items in the
   * supplied content provider Uri, including dock items, Home Page items and the shortcuts nested
   * in folders. Use {@link #addItemstoLauncherPages} to build up a {@code DefaultLauncherPages}
   * object, which keeps track of the page information for all top-level items. If there is an
   * error loading the content provider Uri, null is returned.
   */
  @Nullable
  private List<ItemInfo> loadLauncherItems(Uri contentProviderUri, boolean shouldLogEntries) {
    final ContentResolver cr = mContext.getContentResolver();
    Cursor itemsCursor = null;
    try {
      itemsCursor = cr.query(contentProviderUri, null, WHERE, null, ORDER_BY);
    } catch (Throwable t) {
      BLog.e(TAG, "Failed to open cursor: ", t);
      return null;
    }

    if (itemsCursor == null) {
      return null;
    }

    // Convert the database's representation of shortcuts and folders to a
    // list of ItemInfo objects.
    List<ItemInfo> defaultItems = Lists.newArrayList();

    final Map<Long, FolderInfo> folderList = Maps.newHashMap();
    final int itemTypeIndex = itemsCursor.getColumnIndexOrThrow("itemType");

    mDefaultLauncherItems = Lists.newArrayList();
    // The loop starts with moveToNext and ends on isAfterLast. An empty cursor reports isAfterLast
    // right away, so it yields no items rather than reading row -1.
    itemsCursor.moveToNext();
    try {
      while (!itemsCursor.isAfterLast()) {
        if (shouldLogEntries) {
          logLauncherItemEntry(itemsCursor, mDefaultLauncherItems);
        }
        int itemType = itemsCursor.getInt(itemTypeIndex);
        if (mLauncherInfo.isFolder(itemType)) {
          final FolderInfo folderInfo =
              new FolderInfo.Builder(mMaxPositionX * mMaxPositionY).buildFromCursor(
                  itemsCursor);
          // Rows are ordered by cellX, cellY rather than by container, so a folder's shortcuts can
          // be read before the folder row itself. When that happens a placeholder already holds
          // those shortcuts, and the real folder takes over its contents. A repeated folder id
          // replaces the map entry, but the earlier folder object stays in defaultItems.
          final FolderInfo existingFolderInfo = folderList.get(folderInfo.id);
          if (existingFolderInfo != null) {
            // The folder contents cursor is added before the folder; pull out
            // the contents and move the current folder entry to hold them.
            folderInfo.contents = existingFolderInfo.contents;
          }
          folderList.put(folderInfo.id, folderInfo);
          defaultItems.add(folderInfo);
        } else if (mLauncherInfo.isShortcut(itemType)) {
          final ShortcutInfo shortcutInfo =
              new ShortcutInfo.Builder(
                  mContext, mPackageManager, mInternalShortcutsBuilder, mIconCache,
                  mLabelCache, mFallbackIcon, mMaxPositionX, mMaxPositionY)
                  .setShortcutsPageOffset(PAGE_OFFSET)
                  .setPostprocessor(mPostprocessor)
                  .buildFromCursor(itemsCursor);
          if (shortcutInfo != null) {
            if (shortcutInfo.container != -100L
                && shortcutInfo.container != -101L) {
              FolderInfo folderInfo = folderList.get(shortcutInfo.container);
              if (folderInfo == null) {
                // The folder hasn't been read yet; create a holder for its
                // contents.
                folderInfo = new FolderInfo(mMaxPositionX * mMaxPositionY);
                folderInfo.id = shortcutInfo.container;
                folderList.put(folderInfo.id, folderInfo);
              }
              folderInfo.contents.add(shortcutInfo);
              // The same object sits both in the folder's contents and at the top level. When the
              // folder is later flattened, extractShortcutsFromFolder repositions it in place, so
              // the top-level entry moves with it.
              if (!mImportFolders) {
                // If we're not importing folders, the shortcut is also kept
                // as a top-level item.
                defaultItems.add(shortcutInfo);
              }
            } else {
              defaultItems.add(shortcutInfo);
            }
          }
        }
        itemsCursor.moveToNext();
      }
    } finally {
      itemsCursor.close();
    }

    // Trimming waits until every row is read, because contents can be attached to a folder after
    // its own row.
    if (mImportFolders) {
      for (final ItemInfo itemInfo : defaultItems) {
        if (mLauncherInfo.isFolder(itemInfo.itemType)) {
          ((FolderInfo) itemInfo).trim();
        }
      }
    }

    return defaultItems;
  }

  /**
   * Loads a specific folder's contents
   */
  private void loadFolderContents(FolderInfo folderInfo, LauncherInfo launcherInfo) {
    final Uri appDBUri = mLauncherInfo.getContentProviderUri();
    final ContentResolver cr = mContext.getContentResolver();
    // The folder id is passed as a selection argument rather than built into the selection text.
    final Cursor folderItemsCursor = cr.query(appDBUri, null,
        "container=?",
        new String[] {String.valueOf(folderInfo.id)}, ORDER_BY);

    // Actually do the cursor reading here.
    if (folderItemsCursor != null) {
      final int itemTypeIndex = folderItemsCursor.getColumnIndexOrThrow("itemType");
      try {
        while (folderItemsCursor.moveToNext()) {
          logLauncherItemEntry(folderItemsCursor, mDefaultLauncherItems);
          int itemType = folderItemsCursor.getInt(itemTypeIndex);
          if (launcherInfo.isShortcut(itemType)) {
            final ShortcutInfo shortcutInfo =
                new ShortcutInfo.Builder(
                    mContext, mPackageManager, mInternalShortcutsBuilder,
                    mIconCache, mLabelCache, mFallbackIcon, mMaxPositionX, mMaxPositionY
                )
                    .setShortcutsPageOffset(PAGE_OFFSET)
                    .setPostprocessor(mPostprocessor)
                    .buildFromCursor(folderItemsCursor);
            if (shortcutInfo != null) {
              folderInfo.contents.add(shortcutInfo);
            }
          }
        }
      } finally {
        folderItemsCursor.close();
      }

      if (mImportFolders) {
        folderInfo.trim();
      }
    }
  }

  /**
   * Lays the folder's shortcuts out in reading order, starting at the folder's own cell and
   * wrapping to following rows and pages. With a 4x4 grid, a folder at (3, 3) on page 0 holding
   * two shortcuts puts them at (3, 3) on page 0 and (0, 0) on page 1. These cells may collide with
   * other items; the caller resolves that.
   */
  private List<ShortcutInfo> extractShortcutsFromFolder(final FolderInfo folderInfo) {
    final List<ShortcutInfo> folderShortcuts = Lists.newArrayList();

    // Shift all items by the folder's desired offset.
    int cellX = folderInfo.cellX;
    int cellY = folderInfo.cellY;
    int page = folderInfo.screen;

    sortItemsInReadingOrder(folderInfo.contents);
    final List<ShortcutInfo> shortcutsList = folderInfo.contents;
    for (ShortcutInfo shortcutInfo : shortcutsList) {
      shortcutInfo.cellX = cellX;
      shortcutInfo.cellY = cellY;
      shortcutInfo.screen = page;
      shortcutInfo.container = -100L;
      folderShortcuts.add(shortcutInfo);

      // Increment.
      cellX++;
      if (cellX >= mMaxPositionX) {
        cellX = 0;
        cellY++;
      }
      if (cellY >= mMaxPositionY) {
        cellY = 0;
        page++;
      }
    }

    return folderShortcuts;
  }

  /**
   * Extract the nested shortcuts from the dock items, if they are folders and the user
   * hasn't created a folder with multiple items.
   * @return the shortcuts of the extracted dock folders other than the first one of each folder.
   */
  private List<ShortcutInfo> extractShortcutsFromDockFoldersIfNeeded(List<ItemInfo> dockItems) {
    List<ShortcutInfo> dockFolderShortcuts = Lists.newArrayList();

    // Removing an element shifts later ones down, so i and endIndex are both decremented to visit
    // the next item exactly once.
    int endIndex = dockItems.size();
    for (int i = 0; i < endIndex; i++) {
      ItemInfo dockItem = dockItems.get(i);
      if (dockItem.container == -101L
          && dockItem instanceof FolderInfo) {
        FolderInfo dockFolder = (FolderInfo) dockItem;
        // A dock folder is kept only when folders are imported and it holds more than one item.
        // Otherwise, an empty folder is dropped and a non-empty one is replaced by its first
        // shortcut.
        if (dockFolder.getSize() > 1 && mImportFolders) {
          // If user really did create a folder with multiple items on Dock, don't pick anything.
        } else {
          sortItemsInReadingOrder(dockFolder.contents);
          List<ShortcutInfo> folderContents = dockFolder.contents;
          int folderSize = folderContents.size();
          if (folderSize == 0) {
            dockItems.remove(i);
            i--;
            endIndex--;
          } else {
            // Replace the dock folder with the first item, and return the rest of them.
            ShortcutInfo firstContent = folderContents.get(0);
            firstContent.cellX = dockFolder.cellX;
            firstContent.cellY = dockFolder.cellY;
            firstContent.screen = dockFolder.screen;
            // The first shortcut takes over the folder's dock slot, including the dock container.
            firstContent.container = dockFolder.container;
            dockItems.set(i, firstContent);

            for (int j = 1; j < folderSize; j++) {
              ShortcutInfo folderContent = folderContents.get(j);
              // The remaining shortcuts become home items with no position set. importShortcuts
              // assigns their cells.
              folderContent.container = -100L;
              dockFolderShortcuts.add(folderContent);
            }
          }
        }
      }
    }
    return dockFolderShortcuts;
  }

  /**
   * Records a copy of the row for logging only. Any failure, such as a missing column or an
   * unreadable intent, is swallowed, so that row is simply not logged. Only type 2 is logged as a
   * folder; every type other than 4 and 2 is logged as a shortcut.
   */
  private void logLauncherItemEntry(Cursor itemsCursor, List<ItemInfo> defaultLauncherItems) {
    // Record this row for logging.
    try {
      // Get all the ints.
      final int intentIndex =
          itemsCursor.getColumnIndexOrThrow("intent");
      final int containerIndex =
          itemsCursor.getColumnIndexOrThrow("container");
      final int pageIndexIndex =
          itemsCursor.getColumnIndexOrThrow("screen");
      final int cellXIndex =
          itemsCursor.getColumnIndexOrThrow("cellX");
      final int cellYIndex =
          itemsCursor.getColumnIndexOrThrow("cellY");
      final int typeIndex =
          itemsCursor.getColumnIndexOrThrow("itemType");
      final int appWidgetIdIndex =
          itemsCursor.getColumnIndexOrThrow("appWidgetId");
      final int spanXIndex =
          itemsCursor.getColumnIndexOrThrow("spanX");
      final int spanYIndex =
          itemsCursor.getColumnIndexOrThrow("spanY");
      final int titleIndex =
          itemsCursor.getColumnIndexOrThrow("title");

      final int type = itemsCursor.getInt(typeIndex);
      ItemInfo item;
      if (type == 4) {
        // We have a widget;
        int appWidgetId = itemsCursor.getInt(appWidgetIdIndex);
        WidgetInfo widgetInfo = WidgetInfo.fromAppWidgetId(mContext, appWidgetId);
        // An unresolvable widget id is still logged, under a placeholder component.
        if (widgetInfo == null) {
          widgetInfo = new WidgetInfo(appWidgetId,
              new ComponentName(UNKNOWN_WIDGET, UNKNOWN_WIDGET));
        }
        item = widgetInfo;
      } else if (type == 2) {
        item = new FolderInfo(mMaxPositionX * mMaxPositionY);
        ((FolderInfo) item).title = itemsCursor.getString(titleIndex);
      } else {
        // We have a shortcut.
        ShortcutInfo shortcutInfo = new ShortcutInfo();
        final String uriIntent = itemsCursor.getString(intentIndex);
        shortcutInfo.intent =
            uriIntent != null ? Intent.parseUri(uriIntent, 0) : new Intent();
        item = shortcutInfo;
      }

      item.container = itemsCursor.getInt(containerIndex);
      item.screen = itemsCursor.getInt(pageIndexIndex);
      item.cellX = itemsCursor.getInt(cellXIndex);
      item.cellY = itemsCursor.getInt(cellYIndex);
      item.spanX = itemsCursor.getInt(spanXIndex);
      item.spanY = itemsCursor.getInt(spanYIndex);

      defaultLauncherItems.add(item);
    } catch (Throwable t) {
    }
  }

  private void addItemstoLauncherPages(List<ItemInfo> defaultItems,
      DefaultLauncherPages defaultHomeItems) {
    for (ItemInfo itemInfo : defaultItems) {
      // Only home-page items are paged; dock items and folder contents are left out.
      if (itemInfo.container == -100L) {
        defaultHomeItems.addItem(itemInfo);
      }
    }
  }

  /**
   * Removes overlapping items. Of all items sharing a position in a container, only the item
   * with the largest id is kept.
   *
   * @return a {@code List} of {@link ItemInfo}s, with all overlapping items removed.
   */
  private List<ItemInfo> removeOverlappingItems(List<ItemInfo> itemsWithFolders,
      LauncherInfo launcherInfo) {
    // Items are grouped by container and keyed by a cell index unique within that container. On
    // the home container, with a 4x4 grid, screen 1, cellY 2 and cellX 3 give 16 + 8 + 3 = 27. The
    // dock uses cellX alone.
    final int numCellsOnPage = mMaxPositionX * mMaxPositionY;

    // Map of Map<ContainerID, Map<CellPosition, ItemInfo>> which marks the position of
    // all valid items.
    final Map<Long, Map<Integer, ItemInfo>> containerMap = Maps.newHashMap();
    for (final ItemInfo itemInfo : itemsWithFolders) {
      Map<Integer, ItemInfo> itemOccupyMap = containerMap.get(itemInfo.container);
      if (itemOccupyMap == null) {
        itemOccupyMap = Maps.newHashMap();
        containerMap.put(itemInfo.container, itemOccupyMap);
      }

      final int cellIndex;
      if (itemInfo.container == -100L) {
        // Calculate the unique index for the item in cellX and cellY coordinates.
        cellIndex = (itemInfo.screen * numCellsOnPage) + (itemInfo.cellY * mMaxPositionX)
            + itemInfo.cellX;
      } else if (itemInfo.container == -101L) {
        cellIndex = itemInfo.cellX;
      } else {
        cellIndex = (itemInfo.cellY * mMaxPositionX) + itemInfo.cellX;
      }

      final ItemInfo otherItemInfo = itemOccupyMap.get(cellIndex);
      if (otherItemInfo != null) {
        // On equal ids the item seen first stays.
        if (itemInfo.id <= otherItemInfo.id) {
          // The item already in the map has the larger id, so it is kept.
          continue;
        }
      }

      itemOccupyMap.put(cellIndex, itemInfo);
    }

    // Create new List to return.
    List<ItemInfo> validItemsInfo = Lists.newArrayList();

    // The result is a new list grouped by container in hash-map order, so the input order is not
    // kept.
    for (final Map<Integer, ItemInfo> dataSets : containerMap.values()) {
      validItemsInfo.addAll(dataSets.values());
    }

    return validItemsInfo;
  }

  private void importShortcuts(List<ItemInfo> items, DefaultLauncherPages pagedItems) {
    // If the launcher's default home page has no items, the page with the most items is used
    // instead. When there are no home items at all, this returns before anything runs, so dock
    // folders are neither extracted nor removed.
    int homeIndex = mLauncherInfo.getDefaultHomePageIndex();
    if (!pagedItems.exists(homeIndex)) {
      homeIndex = pagedItems.getPageIndexWithMostItems();
    }
    if (homeIndex < 0) {
      return;
    }

    // Shortcuts taken out of dock folders are placed before any home page, starting at (0, 0) on
    // page 1. This reserves their cells first. With a 4x4 grid and 18 such shortcuts, 16 fill page
    // 1 and the last two go to (0, 0) and (1, 0) on page 2. Page 0 is left for the default home
    // page.
    List<ShortcutInfo> dockFolderShortcuts = extractShortcutsFromDockFoldersIfNeeded(items);
    // Places the shortcuts extracted from dock folders, starting on page 1.
    int cellX = 0;
    int cellY = 0;
    // Current page number of the Launchables Pages we place these shortcuts in.
    int page = 1;
    OccupiedCellsOnPage occupiedCellsOnPage = getOccupiedCellsPageByIndex(page);
    for (final ShortcutInfo shortcutInfo : dockFolderShortcuts) {
      shortcutInfo.container = -100L;
      shortcutInfo.screen = page;
      shortcutInfo.cellX = cellX;
      shortcutInfo.cellY = cellY;
      // Registered without an occupancy check, because these cells are filled in order starting
      // from an empty page.
      occupiedCellsOnPage.addItem(shortcutInfo);

      // Cycle over the shortcuts on the page.
      cellX++;
      if (cellX >= mMaxPositionX) {
        cellX = 0;
        cellY++;
      }
      if (cellY >= mMaxPositionY) {
        cellY = 0;
        page++;
        occupiedCellsOnPage = getOccupiedCellsPageByIndex(page);
      }
    }
    int screenIndex = 0;

    int maxPageNumber = pagedItems.getMaxPageIndex();
    List<ItemInfo> homePageItems = pagedItems.getItemsOnPage(homeIndex);
    if (homePageItems != null) {
      updateShortcutPositions(homePageItems, screenIndex++);
    }
    // Pages are visited outward from the home page, alternating left then right. With home page 2
    // and max page 4, the order is 2, 1, 3, 0, 4, giving screens 0 to 4. Indices that hold no
    // items return null and do not use up a screen number.
    for (int i = 1; homeIndex + i <= maxPageNumber || homeIndex - i >= 0; i++) {
      homePageItems = pagedItems.getItemsOnPage(homeIndex - i);
      if (homePageItems != null) {
        updateShortcutPositions(homePageItems, screenIndex++);
      }
      homePageItems = pagedItems.getItemsOnPage(homeIndex + i);
      if (homePageItems != null) {
        updateShortcutPositions(homePageItems, screenIndex++);
      }
    }
    // Folders are removed or flattened only after every page has been positioned, so flattened
    // shortcuts inherit the folder's final cell.
    List<ShortcutInfo> folderShortcuts = removeFoldersIfNeeded(items);

    // Add the shortcuts that used to have folders to this list.
    items.addAll(folderShortcuts);

    for (final ItemInfo itemInfo : items) {
      if (itemInfo.container != -101L) {
        // PAGE_OFFSET is 0, so this leaves screens unchanged. Dock items keep screen -201.
        itemInfo.screen += PAGE_OFFSET;
      }
    }
  }

  private void adjustDockShortcutPositionIfNeeded(List<ItemInfo> items, LauncherInfo launcherInfo) {
    for (final ItemInfo itemInfo : items) {
      if (itemInfo.container == -101L) {
        adjustDockShortcutPositionIfNeeded(itemInfo, launcherInfo);
      }
    }
  }

  /**
   * Translates a dock item's position into a cellX on a single-row dock.
   */
  private void adjustDockShortcutPositionIfNeeded(ItemInfo dockItem, LauncherInfo launcherInfo) {
    // Dock items are flattened onto one row. Launchers that store the dock x in screen have it
    // copied to cellX. A slot to the right of the launcher's "more" icon is shifted left by one.
    // For example, with the icon at index 2, slot 4 becomes 3, while slot 2 stays 2.
    dockItem.cellY = 0;
    if (launcherInfo.isDockUsingScreenForShortcutXPosition()) {
      dockItem.cellX = dockItem.screen;
    }
    if (dockItem.cellX > launcherInfo.getDockMoreIconIndex()) {
      // If we are to the right of the more icon, we get shifted over.
      dockItem.cellX--;
    }
    // All dock items are put on screen -201.
    dockItem.screen = -201;
  }

  private void updateShortcutPositions(@Nullable List<ItemInfo> itemInfoList, int screenIndex) {
    if (itemInfoList != null) {
      sortItemsInReadingOrder(itemInfoList);

      // Top-level non-Folder shortcuts that need to be placed on a page.
      List<ItemInfo> shortcutsToPlaceOnLaunchablesPages = Lists.newArrayList();
      // Folders are positioned before plain shortcuts, so a folder keeps its cell, and a shortcut
      // that used to share it is moved to the nearest vacant cell.
      for (ItemInfo itemInfo : itemInfoList) {
        if (itemInfo instanceof FolderInfo) {
          FolderInfo folderInfo = (FolderInfo) itemInfo;
          OccupiedCellsOnPage occupiedCellsOnPage = getOccupiedCellsPageByIndex(screenIndex);
          if (occupiedCellsOnPage.isCellOccupiedAt(folderInfo.cellX, folderInfo.cellY)) {
            // Cell lookups index the array directly, so imported cellX and cellY must already lie
            // within mMaxPositionX by mMaxPositionY.
            updateItemWithNearestVacantArea(folderInfo, folderInfo.cellX, folderInfo.cellY,
                screenIndex);
          } else {
            folderInfo.screen = screenIndex;
          }

          if (!mImportFolders) {
            List<ShortcutInfo> folderContents = extractShortcutsFromFolder(folderInfo);
            for (ShortcutInfo shortcutInfo : folderContents) {
              placeItemOnLaunchablesPage(shortcutInfo);
            }
          } else {
            placeItemOnLaunchablesPage(folderInfo);
          }
        } else if (itemInfo instanceof ShortcutInfo) {
          // Shortcuts keep their source cellX and cellY and get only the new screen. Collisions
          // are resolved in placeItemOnLaunchablesPage.
          shortcutsToPlaceOnLaunchablesPages.add(itemInfo);
        }
      }

      for (ItemInfo itemInfo : shortcutsToPlaceOnLaunchablesPages) {
        itemInfo.screen = screenIndex;
        placeItemOnLaunchablesPage(itemInfo);
      }
    }
  }

  /**
   * Helper to find the nearest empty grid cell starting at the provided cell x and y
   * positions, and update the {@code screenIndex}, {@code cellX} and {@code cellY} fields of the
   * {@code ItemInfo} accordingly so that the nearest vacant area becomes the start of the
   * {@code ItemInfo}'s new grid cell position in the Dash Launchables page.
   */
  private void updateItemWithNearestVacantArea(
      ItemInfo itemInfo, int fromCellX, int fromCellY, int fromScreenIndex) {
    int[] nearestPosition =
        findVacantAreaStartingAtPosition(fromCellX, fromCellY, fromScreenIndex);
    itemInfo.screen = nearestPosition[0];
    itemInfo.cellX = nearestPosition[1];
    itemInfo.cellY = nearestPosition[2];
  }

  private void placeItemOnLaunchablesPage(ItemInfo itemInfo) {
    OccupiedCellsOnPage occupiedCellsOnPage = getOccupiedCellsPageByIndex(itemInfo.screen);
    if (occupiedCellsOnPage.isCellOccupiedAt(itemInfo.cellX, itemInfo.cellY)) {
      // The cell is taken; move the item to the nearest vacant cell, which may be on a
      // later page.
      updateItemWithNearestVacantArea(itemInfo, itemInfo.cellX, itemInfo.cellY, itemInfo.screen);
      occupiedCellsOnPage = getOccupiedCellsPageByIndex(itemInfo.screen);
    }
    occupiedCellsOnPage.addItem(itemInfo);
  }

  protected class DefaultLauncherPages {

    /**
     * Map of all valid {@code ItemInfo}s keyed by the page index.
     */
    private final Map<Integer, List<ItemInfo>> mItemsByPageIndex = Maps.newHashMap();

    public DefaultLauncherPages() {}

    public void addItem(ItemInfo itemInfo) {
      List<ItemInfo> itemsInPage = mItemsByPageIndex.get(itemInfo.screen);
      if (itemsInPage == null) {
        itemsInPage = Lists.newArrayList();
        mItemsByPageIndex.put(itemInfo.screen, itemsInPage);
      }
      itemsInPage.add(itemInfo);
    }

    /**
     * Gets all valid {@code ItemInfo}s on the specified page.
     * @return a {@code List} containing all the {@code ItemInfo}s, or {@code null} if the page
     * doesn't exist.
     */
    @Nullable
    public List<ItemInfo> getItemsOnPage(int pageIndex) {
      return mItemsByPageIndex.get(pageIndex);
    }

    public boolean exists(int pageIndex) {
      return mItemsByPageIndex.containsKey(pageIndex);
    }

    /**
     * @return the page index that has the most number of {@link ItemInfo}s, or -1 if no page
     * has any items.
     */
    public int getPageIndexWithMostItems() {
      // Ties keep the first page found, and hash-map iteration order decides which page that is.
      int pageIndexWithMostItems = -1;
      int largestSize = 0;
      for (Integer pageIndex : mItemsByPageIndex.keySet()) {
        List<ItemInfo> itemsInPage = mItemsByPageIndex.get(pageIndex);
        if (itemsInPage != null && itemsInPage.size() > largestSize) {
          pageIndexWithMostItems = pageIndex;
          largestSize = itemsInPage.size();
        }
      }
      return pageIndexWithMostItems;
    }

    /**
     * @return the largest page index, or -1 if there are no pages.
     */
    public int getMaxPageIndex() {
      // Pages are keyed by the launcher's screen numbers, so the largest key is returned, not the
      // page count.
      return mItemsByPageIndex.size() == 0 ? -1 : Collections.max(mItemsByPageIndex.keySet());
    }

    /**
     * @return the number of pages in the {@code mItemsByPageIndex} map.
     */
    public int size() {
      return mItemsByPageIndex.size();
    }
  }

  /**
   * Gets the corresponding {@link OccupiedCellsOnPage} for the specified screen index in the
   * Dash Launchables page, creating the missing pages.
   */
  private OccupiedCellsOnPage getOccupiedCellsPageByIndex(int screenIndex) {
    // Negative screens, such as the dock's, cannot be looked up here.
    Preconditions.checkArgument(screenIndex > -1);
    if (screenIndex >= mOccupiedPages.size()) {
      // Grows the cache until screenIndex is valid. With an empty cache and index 0, this adds two
      // pages, so the list always ends at least one page past the requested index.
      for (int i = screenIndex - (mOccupiedPages.size() - 1); i >= 0; --i) {
        OccupiedCellsOnPage occupiedCellsOnPage = new OccupiedCellsOnPage(
            mMaxPositionX, mMaxPositionY);
        mOccupiedPages.add(occupiedCellsOnPage);
      }
    }

    return mOccupiedPages.get(screenIndex);
  }

  /**
   * Represents the occupied cells of a particular page of the Launchables grid view.
   */
  private class OccupiedCellsOnPage {
    private final int mCols;
    private final int mRows;
    /**
     * Null marks a free cell, so storing a null item would leave the cell free.
     */
    public final ItemInfo UNOCCUPIED = null;
    private ItemInfo[][] mOccupiedCells;

    public OccupiedCellsOnPage(int cols, int rows) {
      mCols = cols;
      mRows = rows;
      // Cells are indexed [row][column], that is [y][x].
      mOccupiedCells = new ItemInfo[mRows][mCols];
      for (int x = 0; x < mCols; x++) {
        for (int y = 0; y < mRows; y++) {
          mOccupiedCells[y][x] = UNOCCUPIED;
        }
      }
    }

    public boolean isCellOccupiedAt(int cellX, int cellY) {
      return mOccupiedCells[cellY][cellX] != UNOCCUPIED;
    }

    public void addItem(ItemInfo itemInfo) {
      // Overwrites whatever is in the cell without checking.
      mOccupiedCells[itemInfo.cellY][itemInfo.cellX] = itemInfo;
    }

    public void removeItemAt(int x, int y) {
      mOccupiedCells[y][x] = UNOCCUPIED;
    }

    public boolean isRowOccupied(int row) {
      for (int i = 0; i < mCols; i++) {
        if (mOccupiedCells[row][i] != UNOCCUPIED) {
          return true;
        }
      }
      return false;
    }

    @Nullable
    public ItemInfo getItemAt(int x, int y) {
      return mOccupiedCells[y][x];
    }

    public int getFirstUnoccupiedRowNumber() {
      for (int i = 0; i < mRows; i++) {
        if (!isRowOccupied(i)) {
          return i;
        }
      }

      // Returns -1 when every row has an item.
      return -1;
    }
  }

  /**
   * Finds and returns the first vacant cell at or after the specified {@code startX} and
   * {@code startY} position, scanning each row from left to right, then the following rows, and
   * then the following pages.
   *
   * @param startX the starting x position for the location we would like to place the item.
   * @param startY the starting y position for the location we would like to place the item.
   * @param screenIndex the page to start searching on.
   * @return {@code {screenIndex, cellX, cellY}} of the nearest vacant 1x1 grid cell.
   */
  private int[] findVacantAreaStartingAtPosition(
      int startX, int startY, int screenIndex) {
    OccupiedCellsOnPage occupiedCellsOnPage = getOccupiedCellsPageByIndex(screenIndex);
    // Scans the rest of the start page row by row, first from startX and then from column 0. If
    // the page is full, it moves on to the next page starting at (0, 0). The loop ends there when
    // that cell is free, so it always ends on a page with room, creating pages as needed. For
    // example, on a full 4x4 page 0, a search from (2, 3) returns {1, 0, 0}.
    while (occupiedCellsOnPage.isCellOccupiedAt(startX, startY)) {
      // Scan the rest of the page row by row.
      for (int y = startY; y < mMaxPositionY; y++) {
        for (int x = startX; x < mMaxPositionX; x++) {
          if (!occupiedCellsOnPage.isCellOccupiedAt(x, y)) {
            return new int[] {screenIndex, x, y};
          }
        }
        startX = 0;
      }
      startY = 0;
      occupiedCellsOnPage = getOccupiedCellsPageByIndex(++screenIndex);
    }
    return new int[] {screenIndex, startX, startY};
  }

  /**
   * Helper method to sort the list of {@link ItemInfo}s by their x-y positions in reading order.
   * (i.e. increasing Y-value, and then by increasing X-value).
   *
   * Sorting is done in place with {@link Collections#sort(List)}.
   *
   * @param itemInfoList the list of {@link ItemInfo}s that need to be sorted, of varying types.
   */
  private void sortItemsInReadingOrder(List<? extends ItemInfo> itemInfoList) {
    Comparator<ItemInfo> itemInfoComparator = new Comparator<ItemInfo>() {
      @Override
      public int compare(ItemInfo itemInfo, ItemInfo itemInfo1) {
        // The screen is ignored, so items from different pages compare by cell only.
        // Collections.sort is stable, so items on the same cell keep their order. The coordinates
        // are small grid values, so the subtraction stays within int range.
        return (itemInfo.cellY * mMaxPositionX + itemInfo.cellX) -
            (itemInfo1.cellY * mMaxPositionX + itemInfo1.cellX);
      }
    };
    Collections.sort(itemInfoList, itemInfoComparator);
  }

  private List<ShortcutInfo> removeFoldersIfNeeded(List<ItemInfo> defaultItems) {
    List<ShortcutInfo> folderShortcuts = Lists.newArrayList();
    Iterator<ItemInfo> iterator = defaultItems.iterator();
    while (iterator.hasNext()) {
      ItemInfo itemInfo = iterator.next();
      // Only itemType 2 is matched here, even though isFolder also accepts 3 for one launcher
      // variant. Folders with more than one shortcut stay when folders are imported.
      if (itemInfo.itemType == 2) {
        if (!mImportFolders) {
          iterator.remove();
        } else {
          FolderInfo folderInfo = (FolderInfo) itemInfo;
          if (folderInfo.isEmpty()) {
            // Empty folders are dropped.
            iterator.remove();
          } else if (folderInfo.contents.size() == 1) {
            // If there's only one shortcut, this is a shortcut.
            // Treat it as one.
            ShortcutInfo shortcutInfo = folderInfo.contents.get(0);
            shortcutInfo.cellX = folderInfo.cellX;
            shortcutInfo.cellY = folderInfo.cellY;
            shortcutInfo.screen = folderInfo.screen;
            shortcutInfo.container = folderInfo.container;
            folderShortcuts.add(shortcutInfo);
            iterator.remove();
          }
        }
      }
    }
    return folderShortcuts;
  }

  /**
   * Broadcasts the import result along with the default launcher items.
   */
  private void logShortcutsImportAction(List<ItemInfo> defaultLauncherItems, int numItemsImported) {
    String serializedLauncherDefaults = "";
    try {
      JsonNode serializedLauncherDefaultsJSON =
          mLaunchablesItemSerializer.toJSON(defaultLauncherItems);
      if (serializedLauncherDefaultsJSON != null) {
        serializedLauncherDefaults = serializedLauncherDefaultsJSON.toString();
      }
    } catch (Throwable throwable) {
    }
    // The import counts as successful only when at least one item was produced.
    boolean isImportSuccessful = numItemsImported > 0;
    Intent broadcastIntent = getIntentForActionLogging("action_import");
    Bundle extras = new Bundle();
    extras.putString("shortcuts_json", serializedLauncherDefaults.toString());
    extras.putBoolean("is_success", isImportSuccessful);
    broadcastIntent.putExtras(extras);
    // The broadcast is delivered only to receivers holding the permission for this signature type.
    mContext.sendBroadcast(broadcastIntent, mSignatureType.getPermission());
  }

  private void logShortcutsMigrationAction(boolean wasSuccessful) {
    Intent broadcastIntent = getIntentForActionLogging("action_migrate");
    // getIntentForActionLogging always sets extras, so this is never null. It is a copy, which is
    // why it is put back.
    Bundle extras = broadcastIntent.getExtras();
    extras.putBoolean("is_success", wasSuccessful);
    broadcastIntent.putExtras(extras);
    mContext.sendBroadcast(broadcastIntent, mSignatureType.getPermission());
  }

  private void logFallbackAction(boolean importFromV1Launcher) {
    Intent broadcastIntent = getIntentForActionLogging("action_fallback");
    Bundle extras = broadcastIntent.getExtras();
    extras.putBoolean("is_fallback_from_migration", importFromV1Launcher);
    broadcastIntent.putExtras(extras);
    mContext.sendBroadcast(broadcastIntent, mSignatureType.getPermission());
  }

  private void logShortcutsImportException(Throwable throwable) {
    String serializedLauncherDefaults = "Could not get defaults.";
    try {
      serializedLauncherDefaults
          = mLaunchablesItemSerializer.toJSONString(mDefaultLauncherItems);
    } catch (Throwable shouldIgnore) {}
    logDefaultsBuilderException(
        "LaunchablesImportError",
        serializedLauncherDefaults,
        throwable);
  }

  private void logShortcutsMigrationException(Throwable throwable) {
    logDefaultsBuilderException(
        "LaunchablesMigrationError",
        "Could not migrate from v1 launcher",
        throwable);
  }

  private void logV1LauncherDataLoadException(Throwable throwable) {
    logDefaultsBuilderException(
        "V1LauncherDataLoadException",
        "Could not load data from v1 launcher",
        throwable);
  }

  private void logDefaultsBuilderException(
      String logTag,
      String errorMessage,
      Throwable throwable) {
    Intent broadcastIntent = new Intent("com.facebook.dash.launchables.action.BUILT_DEFAULTS");
    Bundle extras = new Bundle();
    extras.putString("error_category", logTag);
    extras.putString("error_msg", errorMessage);
    // The Throwable travels as a Serializable extra.
    extras.putSerializable("error_cause", throwable);
    broadcastIntent.putExtras(extras);
    mContext.sendBroadcast(broadcastIntent, mSignatureType.getPermission());
  }

  private Intent getIntentForActionLogging(String actionType) {
    Intent broadcastIntent = new Intent("com.facebook.dash.launchables.action.BUILT_DEFAULTS");
    Bundle extras = new Bundle();
    extras.putString("action_type", actionType);
    broadcastIntent.putExtras(extras);
    return broadcastIntent;
  }

  private boolean hasDockItems(List<ItemInfo> itemInfos) {
    for (ItemInfo itemInfo : itemInfos) {
      if (itemInfo.container == -101L) {
        return true;
      }
    }
    return false;
  }

  protected class LauncherInfo {
    private final Uri mContentProviderUri;
    private final int mDefaultHomePageIndex;
    private final int mDockMoreIconIndex;
    private final boolean mIsDockUsingScreenForShortcutXPosition;
    private final boolean mIsFolderUsingScreenForShortcutPosition;

    private final HomeIntentHandlerHelper mHomeIntentHandlerHelper;

    /**
     * Chosen once per construction from the platform version and the detected launcher. The checks
     * run in order and the first match wins.
     */
    private LauncherInfo(HomeIntentHandlerHelper homeIntentHandlerHelper) {
      mHomeIntentHandlerHelper = homeIntentHandlerHelper;

      if (isICSOrHigher()) {
        if (homeIntentHandlerHelper.isSamsungS4TouchWizLauncher()) {
          mContentProviderUri = TOUCHWIZ_ICS_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_TOUCHWIZ_S4;
          mDockMoreIconIndex = DOCK_MORE_ICON_TOUCHWIZ;
          mIsDockUsingScreenForShortcutXPosition = true;
          mIsFolderUsingScreenForShortcutPosition = true;
        } else if (homeIntentHandlerHelper.isICSTouchWizLauncher()) {
          mContentProviderUri = TOUCHWIZ_ICS_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_TOUCHWIZ;
          mDockMoreIconIndex = DOCK_MORE_ICON_TOUCHWIZ;
          mIsDockUsingScreenForShortcutXPosition = true;
          mIsFolderUsingScreenForShortcutPosition = true;
        } else if (homeIntentHandlerHelper.isHTCOneSenseLauncher()) {
          mContentProviderUri = SENSE_ICS_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_SENSE;
          mDockMoreIconIndex = DOCK_MORE_ICON_HTC_ONE_SENSE;
          mIsDockUsingScreenForShortcutXPosition = false;
          mIsFolderUsingScreenForShortcutPosition = false;
        } else if (homeIntentHandlerHelper.isSenseLauncher()) {
          mContentProviderUri = SENSE_ICS_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_SENSE;
          mDockMoreIconIndex = DOCK_MORE_ICON_SENSE;
          mIsDockUsingScreenForShortcutXPosition = false;
          mIsFolderUsingScreenForShortcutPosition = false;
        } else {
          mContentProviderUri = STOCK_ICS_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_ICS;
          mDockMoreIconIndex = DOCK_MORE_ICON_ICS;
          mIsDockUsingScreenForShortcutXPosition = true;
          mIsFolderUsingScreenForShortcutPosition = false;
        }
      } else {
        // Before API 14, every supported launcher stores both dock and folder positions in screen.
        mIsDockUsingScreenForShortcutXPosition = true;
        mIsFolderUsingScreenForShortcutPosition = true;

        if (homeIntentHandlerHelper.isGBTouchWizLauncher()) {
          mContentProviderUri = TOUCHWIZ_GB_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_TOUCHWIZ;
          mDockMoreIconIndex = DOCK_MORE_ICON_TOUCHWIZ;
        } else {
          mContentProviderUri = STOCK_GB_URI;
          mDefaultHomePageIndex = HOME_PAGE_INDEX_ICS;
          mDockMoreIconIndex = DOCK_MORE_ICON_ICS;
        }
      }
    }

    public Uri getContentProviderUri() {
      return mContentProviderUri;
    }

    public int getDefaultHomePageIndex() {
      return mDefaultHomePageIndex;
    }

    public int getDockMoreIconIndex() {
      return mDockMoreIconIndex;
    }

    /**
     * Indicates if the dock stores a shortcut's x position in the {@code screen} column instead
     * of {@code cellX}.
     */
    public boolean isDockUsingScreenForShortcutXPosition() {
      return mIsDockUsingScreenForShortcutXPosition;
    }

    public boolean isFolderUsingScreenForShortcutPosition() {
      return mIsFolderUsingScreenForShortcutPosition;
    }

    /**
     * itemType 3 counts as a folder only on one launcher variant; elsewhere it is neither a folder
     * nor a shortcut and is skipped.
     */
    public boolean isFolder(int itemType) {
      return itemType == 2 ||
          (itemType == 3 &&
              mHomeIntentHandlerHelper.isSenseLauncher());
    }

    public boolean isApplication(int itemType) {
      return itemType == 0;
    }

    public boolean isShortcut(int itemType) {
      return itemType == 1 ||
          itemType == 0;
    }

    public boolean isICSOrHigher() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
  }
}

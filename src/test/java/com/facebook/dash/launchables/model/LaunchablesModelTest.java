/*
 * Checks the launchables model against Robolectric's package manager and, for imports, a fake
 * ContentProvider under the ICS launcher's settings authority. The cases are: first-start
 * defaults, built either from fallback activities or from imported favorites; app sorting; edits
 * that must survive a reload; placement of installed shortcuts; and folder limits. setUp lets the
 * startup load finish before the Recorder listens, so its lists hold only loads that a test starts
 * through reload or restartAsFirstStart. Every wait goes through finishModelOperations, which
 * queues an empty batch behind earlier work and then idles the main looper so listener calls have
 * run.
 */
package com.facebook.dash.launchables.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.facebook.dash.common.preferences.DashCommonPrefKeys;
import com.facebook.dash.launchables.preferences.LaunchablesPreferences;
import com.facebook.dash.launchables.receiver.LaunchablesReceiver;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchablesModelTest {
  /**
   * Authority the fake provider is registered under, so the model's import reads it as the ICS
   * launcher's favorites.
   */
  private static final String ICS_LAUNCHER = "com.android.launcher2.settings";
  /**
   * Column order for every row() array; MatrixCursor maps values to columns by position, so the
   * two must stay in step.
   */
  private static final String[] COLUMNS = {"_id", "title", "intent", "container", "screen",
      "cellX", "cellY", "spanX", "spanY", "itemType", "appWidgetId", "iconType", "iconPackage",
      "iconResource", "icon"};

  private Application mApp;
  private LaunchablesModel mModel;
  private FbSharedPreferences mPrefs;
  /**
   * Serves as both listeners; shortcuts and apps are replaced on each load while added
   * accumulates.
   */
  private final Recorder mRecorder = new Recorder();

  @Before
  public void setUp() {
    mApp = RuntimeEnvironment.getApplication();
    FbInjector injector = FbInjector.get(mApp);
    mModel = injector.getInstance(LaunchablesModel.class);
    mPrefs = injector.getInstance(FbSharedPreferences.class);
    // The app's start loads the model: defaults, shortcuts and apps.
    finishModelOperations();
    // Registered after the startup load, so mRecorder.shortcuts and apps stay null until a test
    // loads; byId needs a load first.
    mModel.setShortcutsListener(mRecorder);
    mModel.setAppsListener(mRecorder);
  }

  @Test
  public void theFirstStartBuildsTheFallbackDefaultsOnceWritesThemAndBroadcasts() {
    // addActivity also gives each filter CATEGORY_DEFAULT so these implicit intents resolve to the
    // two apps.
    addActivity("com.example.dialer", "Dialer", new IntentFilter(Intent.ACTION_DIAL));
    addActivity("com.example.camera", "Camera",
        new IntentFilter("android.media.action.STILL_IMAGE_CAMERA"));
    List<ItemInfo> items = restartAsFirstStart();

    assertEquals(2, items.size());
    ShortcutInfo dialer = find(items, "Dialer");
    assertEquals(-101L, dialer.container);
    assertEquals(0, dialer.cellX);
    ShortcutInfo camera = find(items, "Camera");
    assertEquals(-100L, camera.container);
    assertEquals(0, camera.screen);
    // The defaults are written as rows, not only handed to the listener.
    assertEquals(2, countRows());
    // One broadcast per attempt, in order: the import is tried first, then the fallback follows.
    assertEquals(List.of("action_import", "action_fallback"), builtDefaultsActions());

    shadowOf(mApp).clearBroadcastIntents();
    // A later load reads the two stored rows and broadcasts no BUILT_DEFAULTS, so the defaults are
    // built once while the flag stays set.
    reload();
    assertEquals(2, mRecorder.shortcuts.size());
    assertEquals(List.of(), builtDefaultsActions());
  }

  /**
   * The ICS launcher keeps the dock's x in screen and has its "more" button at 2, and its home
   * page is page 2; type 3 is a folder on Sense only.
   */
  @Test
  public void theDefaultsComeFromTheLaunchersFavoritesInItsCodes() {
    // Rows of type 2, Folder and Alone, are folders, and children name them by id as container:
    // Clock and Music in 5, Phone in 8. Each row of type 0 or 1 also installs an app through
    // row().
    FakeLauncherProvider.sRows = List.of(
        row(1, "Mail", -101, 3, 0, 0, 0),
        row(2, "Maps", -100, 2, 1, 0, 1),
        row(3, "Notes", -100, 1, 0, 0, 1),
        row(4, "Live folder", -100, 2, 3, 3, 3),
        row(5, "Folder", -100, 2, 1, 0, 2),
        row(6, "Clock", 5, 0, 0, 0, 1),
        row(7, "Music", 5, 0, 1, 0, 1),
        row(8, "Alone", -100, 3, 0, 0, 2),
        row(9, "Phone", 8, 0, 0, 0, 1));
    // sRows is set first because the provider reads the static list on each query.
    Robolectric.setupContentProvider(FakeLauncherProvider.class, ICS_LAUNCHER);
    List<ItemInfo> items = restartAsFirstStart();

    // Screens come out with the home page first: ICS screens 2, 1 and 3 become 0, 1 and 2, as
    // Folder, Notes and Phone show.
    assertEquals(7, items.size());
    ShortcutInfo dock = find(items, "Mail");
    assertEquals(-201, dock.screen);
    assertEquals(2, dock.cellX);
    assertCell(find(items, "Folder"), 0, 1, 0);
    // The folder keeps its cell; the shortcut that shared it moves to the next free one.
    assertCell(find(items, "Maps"), 0, 2, 0);
    assertCell(find(items, "Notes"), 1, 0, 0);
    // A folder of one becomes its shortcut, in the folder's place.
    assertCell(find(items, "Phone"), 2, 0, 0);
    // Clock and Music, the two rows whose container is Folder's id 5.
    assertEquals(2, ((FolderInfo) find(items, "Folder")).contents.size());
    // Only the import broadcast, since favorites were there to read.
    assertEquals(List.of("action_import"), builtDefaultsActions());
  }

  @Test
  public void appsLoadSortedAndItemsAndFoldersKeepTheirChangesAfterAReload() {
    // Added in reverse alphabetical order; the loaded list may hold other apps too, so every title
    // is checked against Collator order, which is locale-aware rather than plain String order.
    addActivity("com.example.zebra", "Zebra", null);
    addActivity("com.example.apple", "Apple", null);
    reload();
    List<String> titles = new ArrayList<String>();
    for (ApplicationInfo app : mRecorder.apps) {
      titles.add(app.title.toString());
    }
    List<String> sorted = new ArrayList<String>(titles);
    Collections.sort(sorted, Collator.getInstance());
    assertEquals(sorted, titles);
    ApplicationInfo apple = mRecorder.apps.get(titles.indexOf("Apple"));
    ApplicationInfo zebra = mRecorder.apps.get(titles.indexOf("Zebra"));

    // Top-level items sit on screen 0 at 0,0, 1,0 and 2,0, and the folder at 3,0.
    ShortcutInfo kept = add(apple, -100L, 0, 0);
    ShortcutInfo moved = add(zebra, -100L, 1, 0);
    ShortcutInfo deleted = add(apple, -100L, 2, 0);
    FolderInfo folder = new FolderInfo(16);
    folder.title = "Work";
    folder.container = -100L;
    folder.screen = 0;
    folder.cellX = 3;
    // Comes before the contents, which use folder.id as their container.
    mModel.addFolder(folder, false);
    // add gives folder contents screen -202 and cellY -1; cellX 0 and 1 order them Apple then
    // Zebra.
    folder.add(add(apple, folder.id, 0, -1));
    folder.add(add(zebra, folder.id, 1, -1));
    reload();

    moved.cellX = 0;
    moved.cellY = 1;
    // These edits go through the test's own objects, which match stored rows by id.
    mModel.updateShortcut(moved);
    folder.title = "Play";
    folder.cellY = 2;
    mModel.updateFolder(folder);
    mModel.removeShortcut(deleted);
    reload();

    assertCell(byId(kept.id), 0, 0, 0);
    assertCell(byId(moved.id), 0, 0, 1);
    assertNull(byId(deleted.id));
    FolderInfo loaded = (FolderInfo) byId(folder.id);
    assertEquals("Play", loaded.title);
    assertCell(loaded, 0, 3, 2);
    // The contents keep their order, Zebra second, after the folder is renamed and moved.
    assertEquals("Zebra", loaded.contents.get(1).title.toString());
  }

  @Test
  public void anInstalledShortcutTakesTheFirstFreeCellRowByRowElseTheNextScreen() {
    // Cells count row by row on a 4-wide grid: cell 6 is x 6 % 4 = 2, y 6 / 4 = 1, the only gap
    // left on screen 0.
    for (int cell = 0; cell < 16; cell++) {
      if (cell != 6) {
        ShortcutInfo filler = new ShortcutInfo();
        filler.intent = new Intent(Intent.ACTION_VIEW);
        filler.container = -100L;
        filler.screen = 0;
        filler.cellX = cell % 4;
        filler.cellY = cell / 4;
        mModel.addShortcut(filler, false);
      }
    }
    // First fills 2,1; with screen 0 then full, Second goes to screen 1 at 0,0.
    mModel.addShortcutAtFirstEmptyCellInDatabase(installIntent("First"));
    mModel.addShortcutAtFirstEmptyCellInDatabase(installIntent("Second"));
    finishModelOperations();

    assertCell(mRecorder.added.get(0), 0, 2, 1);
    assertCell(mRecorder.added.get(1), 1, 0, 0);
  }

  @Test
  public void aFolderHoldsOneGridAtMostAndAnEmptyOneIsDropped() {
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(row(1, "Full", -100, 2, 0, 0, 2));
    // A folder row with no children.
    rows.add(row(2, "Empty", -100, 2, 1, 0, 2));
    for (int i = 0; i < 17; i++) {
      // Seventeen children of folder row 1: i = 16 sits at x 0, y 4, a fifth row, yet the folder
      // keeps only 16.
      rows.add(row(10 + i, "App" + i, 1, 0, i % 4, i / 4, 1));
    }
    FakeLauncherProvider.sRows = rows;
    Robolectric.setupContentProvider(FakeLauncherProvider.class, ICS_LAUNCHER);
    List<ItemInfo> items = restartAsFirstStart();

    assertEquals(16, ((FolderInfo) find(items, "Full")).contents.size());
    for (ItemInfo item : items) {
      assertFalse(item instanceof FolderInfo && "Empty".contentEquals(((FolderInfo) item).title));
    }

    // Added directly rather than imported, to see that a load also drops an empty folder already
    // stored.
    FolderInfo empty = new FolderInfo(16);
    empty.title = "Empty";
    empty.container = -100L;
    empty.screen = 1;
    mModel.addFolder(empty, false);
    finishModelOperations();
    // Counted after the add finished, so it includes the empty folder's row, which the reload
    // deletes.
    int rowsBefore = countRows();
    reload();
    assertNull(byId(empty.id));
    assertEquals(rowsBefore - 1, countRows());
  }

  private static Intent installIntent(String name) {
    return new Intent(LaunchablesReceiver.INSTALL_SHORTCUT)
        .putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
        .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(
            "http://example.com/" + name)));
  }

  private ShortcutInfo add(ApplicationInfo app, long container, int cellX, int cellY) {
    ShortcutInfo shortcut = mModel.newShortcutFromApplicationInfo(app);
    shortcut.container = container;
    // Screen 0 for the top level; folder contents get -202, the value these tests use for them.
    shortcut.screen = container == -100L ? 0 : -202;
    shortcut.cellX = cellX;
    shortcut.cellY = cellY;
    mModel.addShortcut(shortcut, false);
    return shortcut;
  }

  /** Clears the defaults flag and makes the model reload, as on the app's first start. */
  private List<ItemInfo> restartAsFirstStart() {
    // Removed rather than set to false, so getBoolean falls back to its default until the load
    // writes it back true.
    mPrefs.edit().remove(LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULTS).commit();
    shadowOf(mApp).clearBroadcastIntents();
    // The tests rely on this write to start the model's load; broadcasts were cleared just before,
    // so builtDefaultsActions sees only this load's.
    mPrefs.edit().putBoolean(DashCommonPrefKeys.PREF_DASH_ENABLED, true).commit();
    finishModelOperations();
    assertTrue(mPrefs.getBoolean(LaunchablesPreferences.PREF_LAUNCHABLES_INSTALLED_DEFAULTS,
        false));
    return mRecorder.shortcuts;
  }

  private void reload() {
    mModel.reloadCaches();
    finishModelOperations();
  }

  /**
   * Waits for the operations queued so far, which run one after another on the model's queue,
   * then hands their results to the listeners on the UI thread.
   */
  private void finishModelOperations() {
    try {
      mModel.batchUpdateItems(Collections.<ItemInfo>emptySet()).get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      // A timeout, interruption or failed operation becomes an AssertionError that carries the
      // cause.
      throw new AssertionError(e);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ItemInfo byId(long id) {
    // Searches the last loaded list; returns null when no item has the id.
    for (ItemInfo item : mRecorder.shortcuts) {
      if (item.id == id) {
        return item;
      }
    }
    return null;
  }

  private static <T extends ItemInfo> T find(List<ItemInfo> items, String title) {
    for (ItemInfo item : items) {
      // Titles are CharSequence, so contentEquals compares text; an item that is neither
      // FolderInfo nor ShortcutInfo throws ClassCastException here.
      CharSequence itemTitle = item instanceof FolderInfo ?
          ((FolderInfo) item).title : ((ShortcutInfo) item).title;
      if (title.contentEquals(itemTitle)) {
        @SuppressWarnings("unchecked")
        T found = (T) item;
        return found;
      }
    }
    throw new AssertionError("No " + title + " in " + items);
  }

  private static void assertCell(ItemInfo item, int screen, int cellX, int cellY) {
    assertEquals(item + " screen", screen, item.screen);
    assertEquals(item + " cellX", cellX, item.cellX);
    assertEquals(item + " cellY", cellY, item.cellY);
  }

  private int countRows() {
    FavoritesContract contract = FbInjector.get(mApp).getInstance(FavoritesContract.class);
    // Every row of the model's favorites table; the cursor is closed even if getCount throws.
    Cursor c = mApp.getContentResolver().query(contract.getContentUri(), null, null, null, null);
    try {
      return c.getCount();
    } finally {
      c.close();
    }
  }

  private List<String> builtDefaultsActions() {
    List<String> actions = new ArrayList<String>();
    for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
      // Kept in send order, one action_type per broadcast.
      if ("com.facebook.dash.launchables.action.BUILT_DEFAULTS".equals(intent.getAction())) {
        actions.add(intent.getStringExtra("action_type"));
      }
    }
    return actions;
  }

  /**
   * A launcher activity of a package of its own that also answers the filter, if any, as a
   * default.
   */
  private static ComponentName addActivity(String packageName, String label,
      IntentFilter filter) {
    ShadowPackageManager packageManager = shadowOf(
        RuntimeEnvironment.getApplication().getPackageManager());
    ComponentName component = new ComponentName(packageName, packageName + ".Main");
    // The label the package manager reports, which the tests expect back as the app's title.
    packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    try {
      packageManager.addIntentFilterForActivity(component, launcher);
      if (filter != null) {
        // Changes the caller's filter; implicit intents match only filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
      }
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return component;
  }

  /** A row of the launcher's favorites; a shortcut launches an app of its own, titled alike. */
  private static Object[] row(long id, String title, long container, int screen, int cellX,
      int cellY, int itemType) {
    String intent = null;
    // Types below 2 get an app of their own and its launch intent as a URI string; other types
    // keep a null intent.
    if (itemType < 2) {
      ComponentName app = addActivity("com.example." + title.toLowerCase(), title, null);
      intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setComponent(app).toUri(0);
    }
    // Spans of 1 by 1, appWidgetId -1, and icon columns 0 or null, in COLUMNS order.
    return new Object[] {id, title, intent, container, screen, cellX, cellY, 1, 1, itemType, -1,
        0, null, null, null};
  }

  /** Another launcher's favorites provider: the rows of its favorites table, by cellX, cellY. */
  public static class FakeLauncherProvider extends ContentProvider {
    /**
     * Static because the framework creates the provider, not the test; each importing test sets it
     * before registering.
     */
    static List<Object[]> sRows = List.of();

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
      // Ignores projection, selection and sort order; each call returns all of sRows in list
      // order.
      MatrixCursor cursor = new MatrixCursor(COLUMNS);
      for (Object[] row : sRows) {
        cursor.addRow(row);
      }
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // All writes throw, so the model may only read this table.
      throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      throw new UnsupportedOperationException();
    }
  }

  /** Keeps what the model last loaded. */
  private static class Recorder
      implements LaunchablesModel.ShortcutsListener, LaunchablesModel.AppsListener {
    List<ItemInfo> shortcuts;
    List<ApplicationInfo> apps;
    /**
     * Gathers every onShortcutsAdded call, unlike shortcuts and apps, which hold only the last
     * load.
     */
    final List<ShortcutInfo> added = new ArrayList<ShortcutInfo>();

    @Override public void onLoadShortcuts(List<ItemInfo> shortcuts) {
      this.shortcuts = shortcuts;
    }

    @Override public void onLoadAllApplications(List<ApplicationInfo> apps) {
      this.apps = apps;
    }

    @Override public void onBeforeLoadShortcuts() {}
    @Override public void onAfterLoadShortcuts() {}
    @Override public void onError(Exception e) {}
    @Override public void onSearchablesChanged() {}
    @Override public void onShortcutsAdded(List<ShortcutInfo> shortcuts) {
      added.addAll(shortcuts);
    }
    @Override public void onShortcutsRemoved(List<? extends ItemInfo> shortcuts) {}
    @Override public void onShortcutsChanged(List<ShortcutInfo> shortcuts) {}
    @Override public void onDuplicateShortcutIgnored(ShortcutInfo shortcut) {}
    @Override public void onFolderAdded(FolderInfo folder) {}
    @Override public void onFoldersChanged(List<FolderInfo> folder) {}
    @Override public void onFoldersRemoved(List<FolderInfo> folder) {}
    @Override public void onAppsAdded(ArrayList<ApplicationInfo> apps) {}
    @Override public void onAppsRemoved(ArrayList<ApplicationInfo> apps, boolean permanent) {}
    @Override public void onAppsUpdated(ArrayList<ApplicationInfo> apps) {}
    @Override public void onPackagesUpdated() {}
    @Override public boolean isAllAppsButtonRank(int rank) {
      // No rank counts as the all-apps button.
      return false;
    }
  }
}

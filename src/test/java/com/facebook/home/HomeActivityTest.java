/*
 * Drives the HOME activity under Robolectric and checks what its launchables fragment shows and
 * does. Each test first calls startHome, which builds the activity and stores the fragment's pager
 * and the injector's LaunchablesModel in fields. The helpers add, cellAt, tap and idle all read
 * those fields, so they only work after startHome. Items enter through the model's
 * shortcut-install path. finishModelOperations waits for the model's queue, then idles so the
 * views catch up before a cell is read. Touches and time are driven by hand on the main looper,
 * and a frame is drawn after each wait.
 */
package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.R;
import com.facebook.dash.launchables.fragment.CellLayout;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.fragment.LaunchablesPager;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.view.AppsPageView;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.inject.FbInjector;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The HOME screen as the launcher starts it: the launchables fragment that it hosts shows the
 * model's pages, dock and apps, and the activity hands it taps, Back, Home and options items.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
  /**
   * The intent a Home press sends. It starts the activity, and through newIntent it delivers Home
   * again to the running activity.
   */
  private static final Intent HOME =
      new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

  /**
   * Set in setUp and used again by addLauncherApp, which must register apps before startHome loads
   * them.
   */
  private ShadowPackageManager mPackageManager;
  /**
   * Kept so a test can send focus changes and new intents to the activity after it is running.
   */
  private ActivityController<HomeActivity> mController;
  /**
   * These three are set by startHome and stay null before it runs.
   */
  private HomeActivity mActivity;
  private LaunchablesPager mPager;
  private LaunchablesModel mModel;

  @Before
  public void setUp() {
    // Clears whatever the static animation state still holds, so each test starts with no
    // animation running.
    ValueAnimator.clearAllAnimations();
    // Puts the instrumentation in touch mode before the activity is built, the mode a real tap
    // leaves the device in.
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    // The shortcuts open web pages: a browser takes them, or the model drops them on loading.
    mPackageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    ComponentName browser = new ComponentName("com.example.browser", "com.example.Browser");
    mPackageManager.addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    // Only http data is matched, which is the scheme install() gives every shortcut.
    filter.addDataScheme("http");
    mPackageManager.addIntentFilterForActivity(browser, filter);
  }

  @Test
  public void theHomeScreenShowsTheModelsPagesDockAndOneIndicatorUnitAPage() throws Exception {
    startHome();
    // Items in container -100 are read back from the numbered pages, and the -101 item from
    // DOCK_PAGE_INDEX. cellX is the column on row 0.
    add(-100L, 0, 0, "A");
    add(-100L, 0, 1, "B");
    add(-100L, 1, 0, "C");
    add(-101L, LaunchablesPager.DOCK_PAGE_INDEX, 0, "D");

    assertEquals("A", title(cellAt(0, 0)));
    assertEquals("B", title(cellAt(0, 1)));
    assertEquals("C", title(cellAt(1, 0)));
    assertEquals("D", title(cellAt(LaunchablesPager.DOCK_PAGE_INDEX, 0)));
    // The count is 2 for pages 0 and 1: C on page 1 made the second page, and the dock item adds
    // none.
    assertEquals(2, mPager.getPageCount());
    ViewGroup indicator = (ViewGroup) mActivity.findViewById(R.id.pages_indicator);
    ViewGroup units = (ViewGroup) indicator.findViewById(R.id.head_segment);
    // One indicator unit per page, matching getPageCount above.
    assertEquals(2, units.getChildCount());
  }

  @Test
  public void aTappedShortcutStartsItsIntent() throws Exception {
    startHome();
    add(-100L, 0, 0, "A");

    // The tap goes through the decor view's touch dispatch, so the icon's own click handling
    // launches the shortcut.
    tap(cellAt(0, 0));

    // The started intent carries the web address install() built for title A, which ends in /A.
    assertEquals(Uri.parse("http://example.com/A"),
        shadowOf(mActivity).getNextStartedActivity().getData());
  }

  @Test
  public void aTappedFolderOpensAndBackClosesIt() throws Exception {
    startHome();
    FolderInfo folder = new FolderInfo(16);
    folder.title = "F";
    folder.container = -100L;
    folder.screen = 0;
    folder.cellX = 0;
    folder.cellY = 0;
    // Saved, and shown once loaded with its shortcuts, as a drop that makes a folder saves it.
    mModel.addFolder(folder, false);
    // Each shortcut is filed into the folder by using the folder's id as its container with
    // FOLDER_PAGE_INDEX, and no cell (-1, -1).
    for (String title : List.of("A", "B")) {
      mModel.addShortcutFromIntent(
          install(title), folder.id, LaunchablesPager.FOLDER_PAGE_INDEX, -1, -1, true, false);
    }
    // The folder and its shortcuts show only after the caches reload. The wait after the reload
    // lets it reach the views.
    mModel.reloadCaches();
    finishModelOperations();
    FolderView folderView = (FolderView) mActivity.findViewById(R.id.folder_view);

    // The folder sits on page 0, cell 0, so tapping that cell opens it.
    tap(cellAt(0, 0));
    assertTrue(folderView.isOpen());

    // Back goes straight to the activity. The one-second idle lets the folder finish closing
    // before isOpen is read.
    mActivity.onBackPressed();
    idle(1000);
    assertFalse(folderView.isOpen());
  }

  @Test
  public void homeReturnsToTheFirstPageOnlyWhenTheHomeScreenIsInFront() throws Exception {
    startHome();
    // Putting an item on page 1 makes that page exist, so the pager can move there.
    add(-100L, 1, 0, "A");
    // No smooth scroll, so the page changes at once.
    mPager.setCurrentItem(1, false);
    idle(100);

    // Back from another app (the window has no focus), the screen shows the page the user left.
    mController.windowFocusChanged(false);
    mController.newIntent(HOME);
    idle(1000);
    assertEquals(1, mPager.getCurrentItem());

    // Pressed on the HOME screen itself, Home goes back to the first page.
    mController.windowFocusChanged(true);
    mController.newIntent(HOME);
    idle(1000);
    assertEquals(0, mPager.getCurrentItem());
  }

  @Test
  public void theSettingsItemOpensSettingsAndTheWallpaperItemOffersWallpaperPickers()
      throws Exception {
    startHome();

    // Clicks the activity's own settings item. The started intent names the settings activity by
    // component.
    shadowOf(mActivity).clickMenuItem(R.id.launcher_settings);
    assertEquals(new ComponentName(mActivity, LaunchablesAppSettingsActivity.class),
        shadowOf(mActivity).getNextStartedActivity().getComponent());

    // The fragment's own item, found in the menu by its label.
    mActivity.openOptionsMenu();
    idle(100);
    Menu menu = shadowOf(mActivity).getOptionsMenu();
    String label = mActivity.getString(R.string.dialog_button_change_wallpaper);
    // Stays 0 if no title matches the label. If several titles match, the last one wins.
    int wallpaperItem = 0;
    for (int i = 0; i < menu.size(); i++) {
      // getTitle returns a CharSequence, so it is turned into a String before comparing.
      if (label.equals(menu.getItem(i).getTitle().toString())) {
        wallpaperItem = menu.getItem(i).getItemId();
      }
    }
    shadowOf(mActivity).clickMenuItem(wallpaperItem);
    // The wallpaper intent is wrapped in a chooser, so its action is read from the chooser's
    // EXTRA_INTENT and not from the chooser itself.
    Intent chooser = shadowOf(mActivity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals(Intent.ACTION_SET_WALLPAPER,
        ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
  }

  @Test
  public void theAppsDrawerListsTheInstalledLauncherAppsByName() throws Exception {
    // Installed before the screen starts, which loads the apps from the package manager.
    addLauncherApp("com.example.zeta", "Zeta");
    addLauncherApp("com.example.alpha", "Alpha");
    startHome();

    // Reads every icon in the apps page's grid, in view order.
    CellLayout apps = ((AppsPageView) mActivity.findViewById(R.id.apps_page)).getCellLayout();
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < apps.getChildCount(); i++) {
      labels.add(((IconView) apps.getChildAt(i)).getText().toString());
    }
    // Any other launcher activities in the environment are dropped, so only the order of these two
    // is checked. Alpha comes before Zeta although Zeta was installed first, which shows the list
    // is sorted by name.
    labels.retainAll(List.of("Alpha", "Zeta"));
    assertEquals(List.of("Alpha", "Zeta"), labels);
  }

  private void startHome() throws Exception {
    // setup() runs the lifecycle through create, start, resume and visible, so the views exist
    // before the fragment is looked up.
    mController = Robolectric.buildActivity(HomeActivity.class, HOME).setup();
    mActivity = mController.get();
    mPager = ((LaunchablesFragment) mActivity.getSupportFragmentManager()
        .findFragmentById(R.id.launchables_fragment)).getPager();
    // The model is taken from the activity's injector.
    mModel = FbInjector.get(mActivity).getInstance(LaunchablesModel.class);
    // Waits out the model's first load, so tests start from a settled screen.
    finishModelOperations();
  }

  private void addLauncherApp(String packageName, String label) {
    // The activity class is the package name plus .Main. Only the component, its label and the
    // launcher filter matter here.
    ComponentName app = new ComponentName(packageName, packageName + ".Main");
    ActivityInfo info = mPackageManager.addActivityIfNotPresent(app);
    // Sets the label the package manager reports for this activity, which is the text the drawer
    // test matches.
    info.nonLocalizedLabel = label;
    mPackageManager.addOrUpdateActivity(info);
    // MAIN with LAUNCHER is the filter that makes this activity count as a launcher app.
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    mPackageManager.addIntentFilterForActivity(app, launcher);
  }

  /** Adds a shortcut to a web page through the model, as an install intent would. */
  private void add(long container, int page, int cellX, String title) throws Exception {
    // Every shortcut goes on row 0, so cellAt can find it by page and column alone. The wait
    // afterwards lets the caller read the cell at once.
    mModel.addShortcutFromIntent(install(title), container, page, cellX, 0, true, true);
    finishModelOperations();
  }

  /**
   * Uses the shortcut-install extras: a name, and a view intent whose path ends in the title.
   * Title A therefore targets a page ending in /A, and each title gets its own target.
   */
  private static Intent install(String title) {
    return new Intent()
        .putExtra(Intent.EXTRA_SHORTCUT_NAME, title)
        .putExtra(Intent.EXTRA_SHORTCUT_INTENT,
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/" + title)));
  }

  private View cellAt(int page, int cellX) {
    // Looks at row 0 only, the row add() uses.
    return mPager.getCellLayoutByIndex(page).getChildAt(cellX, 0);
  }

  private static String title(View cell) {
    // Reads the title from the ShortcutInfo the cell carries as its tag.
    return ((ShortcutInfo) cell.getTag()).title.toString();
  }

  /** Touches the view's centre and lets go. */
  private void tap(View view) {
    int[] xy = new int[2];
    view.getLocationOnScreen(xy);
    // Adds half the size to the top-left screen position. For example, a view at (0, 100) that is
    // 80 by 80 is tapped at (40, 140).
    float x = xy[0] + view.getWidth() / 2f;
    float y = xy[1] + view.getHeight() / 2f;
    // Both events share this down time, so they form one gesture.
    long down = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
      mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
      // Hands the event back to the pool once it has been dispatched, as obtain expects.
      event.recycle();
      // Runs what each event posted before the next event is sent, such as the click that UP
      // triggers.
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Then gives anything the tap started, such as a folder opening, a second to run.
    idle(1000);
  }

  /** Lets the time pass, then draws a frame, as the animations wait for one. */
  private void idle(long ms) {
    // Moves the paused main looper's clock forward by ms and runs every task that falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    View decor = mActivity.getWindow().getDecorView();
    // Draws the whole decor into a bitmap of the decor's own size. createBitmap throws if the
    // width or height is zero, so the decor must already be laid out.
    decor.draw(new Canvas(
        Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    // Runs anything the draw posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the model operations queued so far, which run one after another. */
  private void finishModelOperations() throws Exception {
    // An empty batch queued after the earlier operations finishes last. Waiting on its future
    // therefore waits for all of them. get throws TimeoutException after ten seconds.
    mModel.batchUpdateItems(Collections.<ItemInfo>emptySet()).get(10, TimeUnit.SECONDS);
    // Then lets the main thread show their results.
    idle(100);
  }
}

package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.facebook.R;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.fragment.LaunchablesPager;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.view.FolderView;
import com.facebook.inject.FbInjector;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The HOME screen's drag jobs, by touch: a long press picks up a shortcut, an app of the apps
 * drawer or, while pages are managed, a page, and the model keeps what the drop does.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityDragTest {
  private HomeActivity mActivity;
  private LaunchablesPager mPager;
  private LaunchablesModel mModel;
  private ShortcutInfo mA;
  private ShortcutInfo mB;
  private ShortcutInfo mC;
  private long mDownTime;
  private int[] mTouch;

  @Before
  public void setUp() {
    // Animations that an earlier test in this JVM left behind would hold back the frames of ours.
    ValueAnimator.clearAllAnimations();
    // Touches that a test dispatches don't pass the window manager, which turns touch mode on.
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    ShadowPackageManager packageManager =
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    for (String title : new String[] {"A", "B", "C"}) {
      // Downloaded launcher apps: the package manager doesn't mark them as system ones.
      ComponentName app = new ComponentName("com.example." + title, "com.example.Main");
      packageManager.addActivityIfNotPresent(app);
      IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
      launcher.addCategory(Intent.CATEGORY_LAUNCHER);
      packageManager.addIntentFilterForActivity(app, launcher);
    }
    mActivity = Robolectric.buildActivity(HomeActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    mPager = ((LaunchablesFragment) mActivity.getSupportFragmentManager()
        .findFragmentById(R.id.launchables_fragment)).getPager();
    mModel = FbInjector.get(mActivity).getInstance(LaunchablesModel.class);
    finishModelOperations();
    mA = add("A", 0);
    mB = add("B", 1);
    mC = add("C", 2);
    finishModelOperations();
  }

  @Test
  public void aShortcutDraggedToAFreeCellStaysThereAndOneDroppedOnAnotherMakesAFolderToRename() {
    int[] free = center(view(mA));
    free[1] += view(mA).getHeight() * 2;
    drag(view(mA), free);
    assertEquals("0:0,2", place(saved(mA.id)));

    drag(view(mC), center(view(mB)));
    FolderInfo folder = (FolderInfo) saved(saved(mB.id).container);
    assertEquals(folder.id, saved(mC.id).container);
    assertEquals("0:1,0", place(folder));

    tap(view(folder));
    EditText name = (EditText) mActivity.findViewById(R.id.folder_flyout_header_edit_text);
    tap(name);
    name.setText("Games");
    name.onEditorAction(EditorInfo.IME_ACTION_DONE);
    finishModelOperations();
    assertEquals("Games", ((FolderInfo) saved(folder.id)).title.toString());
    assertFalse(name.hasFocus());
    // The name box fades out, and then one Back closes the folder.
    idle(1000);
    mActivity.onBackPressed();
    idle(1000);
    assertFalse(((FolderView) mActivity.findViewById(R.id.folder_view)).isOpen());
  }

  @Test
  public void aShortcutDroppedOnTheDockBarIsRemovedAndADownloadedAppDroppedThereIsUninstalled() {
    View a = view(mA);
    press(a);
    moveTo(center(mActivity.findViewById(R.id.dock_bar)));
    assertEquals(View.VISIBLE, mActivity.findViewById(R.id.remove_shortcut).getVisibility());
    release();
    assertNull(saved(mA.id));
    assertNull(a.getParent());

    tap(mActivity.findViewById(R.id.app_drawer));
    press(appView("com.example.B"));
    moveTo(center(mActivity.findViewById(R.id.dock_bar)));
    assertEquals(View.VISIBLE, mActivity.findViewById(R.id.uninstall_application).getVisibility());
    release();
    Intent uninstall = shadowOf(mActivity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    assertEquals("package", uninstall.getData().getScheme());
    assertEquals("com.example.B", uninstall.getData().getSchemeSpecificPart());
  }

  @Test
  public void aDragAddsAPageToDropOnAndAPageDroppedOnTheDockBarGoesWithItsShortcuts() {
    assertEquals(1, mPager.getPageCount());
    press(view(mC));
    moveTo(new int[] {mPager.getWidth() - 4, mTouch[1]});
    // Rests at the edge until the pager turns to the page the drag added, and lets go on it.
    idle(1500);
    moveTo(center(mPager));
    release();
    assertEquals(2, mPager.getPageCount());
    assertEquals(1, saved(mC.id).screen);

    clickMenuItem(mActivity.getString(R.string.dialog_button_manage_pages));
    idle(2000);
    assertTrue(mPager.isManagingPages());
    press(mPager);
    moveTo(center(mActivity.findViewById(R.id.dock_bar)));
    assertEquals(View.VISIBLE, mActivity.findViewById(R.id.remove_page).getVisibility());
    release();
    // The model lets the page's items go as the pager leaves page management.
    mActivity.onBackPressed();
    idle(2000);
    finishModelOperations();
    assertEquals(1, mPager.getPageCount());
    assertNull(saved(mC.id));
    assertEquals("0:1,0", place(saved(mB.id)));
  }

  /** Picks the options menu's shown item of that title. */
  private void clickMenuItem(String title) {
    Menu menu = new RoboMenu(mActivity);
    mActivity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    mActivity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
    for (int i = 0; i < menu.size(); i++) {
      if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().equals(title)) {
        shadowOf(mActivity).clickMenuItem(menu.getItem(i).getItemId());
      }
    }
  }

  /** Adds a shortcut to the app of that title at (cellX, 0) on the first page. */
  private ShortcutInfo add(String title, int cellX) {
    ShortcutInfo shortcut = new ShortcutInfo();
    shortcut.title = title;
    shortcut.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setComponent(new ComponentName("com.example." + title, "com.example.Main"));
    shortcut.icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    shortcut.container = -100L;
    shortcut.screen = 0;
    shortcut.cellX = cellX;
    shortcut.cellY = 0;
    mModel.addShortcut(shortcut, true);
    return shortcut;
  }

  private void drag(View view, int[] to) {
    press(view);
    moveTo(to);
    release();
  }

  /** Long-presses the view's centre. */
  private void press(View view) {
    mTouch = center(view);
    touch(MotionEvent.ACTION_DOWN);
    idle(1000);
  }

  /** Moves the touch to the point in steps and rests there. */
  private void moveTo(int[] to) {
    int[] from = mTouch;
    for (int i = 1; i <= 10; i++) {
      mTouch = new int[] {
          from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10};
      touch(MotionEvent.ACTION_MOVE);
      idle(20);
    }
    idle(500);
  }

  private void release() {
    touch(MotionEvent.ACTION_UP);
    idle(1000);
    finishModelOperations();
  }

  private void tap(View view) {
    mTouch = center(view);
    touch(MotionEvent.ACTION_DOWN);
    release();
  }

  /** Hands the event to the window, as the window manager would. */
  private void touch(int action) {
    long now = SystemClock.uptimeMillis();
    if (action == MotionEvent.ACTION_DOWN) {
      mDownTime = now;
    }
    MotionEvent event = MotionEvent.obtain(mDownTime, now, action, mTouch[0], mTouch[1], 0);
    mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
    event.recycle();
  }

  /** The view of the item on the page shown. */
  private View view(ItemInfo item) {
    return child(mPager.getCurrentCellLayout(), tag -> ((ItemInfo) tag).id == item.id);
  }

  /** The view of the package's app in the apps drawer. */
  private View appView(String packageName) {
    return child((ViewGroup) mActivity.findViewById(R.id.launchables_apps_cell_layout),
        tag -> ((ApplicationInfo) tag).getPackageName().equals(packageName));
  }

  private static View child(ViewGroup parent, Predicate<Object> tag) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      if (tag.test(parent.getChildAt(i).getTag())) {
        return parent.getChildAt(i);
      }
    }
    return null;
  }

  private static int[] center(View view) {
    int[] xy = new int[2];
    view.getLocationInWindow(xy);
    return new int[] {xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
  }

  private static String place(ItemInfo item) {
    return item.screen + ":" + item.cellX + "," + item.cellY;
  }

  /** The item of that id, on a page or in a folder, as the model reads it back, or null. */
  private ItemInfo saved(long id) {
    List<ItemInfo> saved;
    try {
      // The model reads its database off the UI thread.
      saved = CompletableFuture.<List<ItemInfo>>supplyAsync(mModel::loadShortcutsFromDatabase)
          .get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    return saved.stream()
        .flatMap(i -> i instanceof FolderInfo
            ? Stream.concat(Stream.of(i), ((FolderInfo) i).contents.stream()) : Stream.of(i))
        .filter(i -> i.id == id).findFirst().orElse(null);
  }

  /** Lets ms pass on the UI thread, then draws the window as a frame would. */
  private void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    View window = mActivity.getWindow().getDecorView();
    window.draw(new Canvas(
        Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the model's queued operations, then hands their results to the UI thread. */
  private void finishModelOperations() {
    try {
      mModel.batchUpdateItems(Collections.<ItemInfo>emptySet()).get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    idle(100);
  }
}

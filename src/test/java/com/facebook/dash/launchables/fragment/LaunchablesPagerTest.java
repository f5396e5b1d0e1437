/*
 * Tests the launchables pager by sending real touch events to a resumed activity that hosts the
 * fragment, then checking both the cell views and, after a reload, what the model stored. Each
 * test adds shortcuts through the model, turns cells into screen points with center, and plays a
 * gesture with drag or touch. Each gesture helper moves the main looper's clock forward and draws
 * a frame. drag also waits on the model's queue, so assertions read settled state. Gestures must
 * start with ACTION_DOWN, because touch keeps the down time in a field and stamps later events
 * with it.
 */
package com.facebook.dash.launchables.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.inject.FbInjector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The pager's drag rules, driven by touches on the launchables fragment: a long press picks an
 * icon or, while pages are managed, a page up, and the drop places it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchablesPagerTest {

  private FragmentActivity mActivity;
  private LaunchablesFragment mFragment;
  private LaunchablesPager mPager;
  private LaunchablesModel mModel;
  /**
   * Event time of the last ACTION_DOWN; later MOVE and UP events carry it so they form one gesture
   * with that down.
   */
  private long mDownTime;

  @Before
  public void setUp() throws Exception {
    // The shortcuts open web pages: a browser takes them, or the model drops them on loading.
    ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
    ShadowPackageManager packageManager =
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    packageManager.addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    // Implicit intents resolve only to filters with CATEGORY_DEFAULT, so without it the http
    // shortcuts would find no browser.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("http");
    packageManager.addIntentFilterForActivity(browser, filter);
    // Touches that a test dispatches don't pass the window manager, which turns touch mode on.
    ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
    ActivityController<FragmentActivity> controller =
        Robolectric.buildActivity(FragmentActivity.class).create();
    mActivity = controller.get();
    mFragment = new LaunchablesFragment();
    mActivity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, mFragment).commit();
    controller.start().resume().visible();
    // Read only after start, resume and visible, which run the committed transaction and bring up
    // the fragment's views.
    mPager = mFragment.getPager();
    mModel = FbInjector.get(mActivity).getInstance(LaunchablesModel.class);
    // Waits for the work queued since startup, so each test begins from a loaded model.
    finishModelOperations();
  }

  @Test
  public void anIconDroppedBesideAnOccupiedCellShiftsTheIconsBetweenAndTheModelKeepsTheOrder()
      throws Exception {
    // Shortcut i lands at cellX i in row 0: A at 0,0, B at 1,0, C at 2,0.
    addShortcuts(-100L, 0, "A", "B", "C");
    int[] a = center(cellAt(0, 0, 0));

    // Beside A's centre, too far off for a folder.
    drag(cellAt(0, 2, 0), a[0] - 26, a[1] + 34);

    // C took A's cell and A and B each moved one cell right; the same check after reload shows the
    // new cells were stored, not only shown.
    assertEquals(List.of("C@0,0", "A@1,0", "B@2,0"), itemsOn(0));
    reload();
    assertEquals(List.of("C@0,0", "A@1,0", "B@2,0"), itemsOn(0));
  }

  @Test
  public void anIconHeldOverAnotherMakesAFolderOfBothInItsCell() throws Exception {
    addShortcuts(-100L, 0, "A", "B", "C");
    int[] a = center(cellAt(0, 0, 0));

    // B is held 12 px below A's centre through drag's pauses, close enough to make a folder.
    drag(cellAt(0, 1, 0), a[0], a[1] + 12);

    reload();
    // A folder prints as its title followed by its sorted contents; C stays at 2,0 and B's old
    // cell is left empty.
    assertEquals(List.of("Folder[A, B]@0,0", "C@2,0"), itemsOn(0));
  }

  @Test
  public void aPageDraggedOverTheNextOneSwapsWithItAndItsIconsFollow() throws Exception {
    addShortcuts(-100L, 0, "A");
    addShortcuts(-100L, 1, "B");
    shadowOf(mActivity).clickMenuItem(LaunchablesFragment.MANAGE_PAGES_ITEM_ID);
    idleFor(2000);
    assertTrue(mPager.isManagingPages());

    // While pages are managed, a long press on the pager picks up a page; 110 px to the right
    // carries it over the next one.
    int[] page = center(mPager);
    drag(mPager, page[0] + 110, page[1]);
    mFragment.onBackPressed();
    idleFor(2000);

    // Read back from storage: the two pages traded places and each icon kept its cell 0,0.
    reload();
    assertEquals(List.of("B@0,0"), itemsOn(0));
    assertEquals(List.of("A@0,0"), itemsOn(1));
  }

  @Test
  public void theDockTakesAnIconDroppedOnItLetsOneBeDraggedOutAndLaunchesTheOneTapped()
      throws Exception {
    // -101L goes with the dock page index and -100L with ordinary pages, as every test in this
    // class pairs them.
    addShortcuts(-101L, LaunchablesPager.DOCK_PAGE_INDEX, "D");
    addShortcuts(-100L, 0, "A");
    // Both centres are taken before any drag, so the second drag aims at the cell A has just left.
    int[] d = center(cellAt(LaunchablesPager.DOCK_PAGE_INDEX, 0, 0));
    int[] a = center(cellAt(0, 0, 0));

    // A lands at dock cell 2,0; D is then dragged 100 px below A's old centre, into row 1 of page
    // 0.
    drag(cellAt(0, 0, 0), d[0] + 180, d[1] + 12);
    drag(cellAt(LaunchablesPager.DOCK_PAGE_INDEX, 0, 0), a[0], a[1] + 100);
    reload();
    assertEquals(List.of("D@0,1"), itemsOn(0));
    assertEquals(List.of("A@2,0"), itemsOn(LaunchablesPager.DOCK_PAGE_INDEX));

    int[] tapped = center(cellAt(LaunchablesPager.DOCK_PAGE_INDEX, 2, 0));
    // Down then up with no idle between is a tap, well short of the 1000 ms that drag holds for a
    // long press.
    touch(MotionEvent.ACTION_DOWN, tapped[0], tapped[1]);
    touch(MotionEvent.ACTION_UP, tapped[0], tapped[1]);
    idleFor(100);
    // The tap on A's dock cell started A's http address, which the browser from setUp answers.
    assertEquals(Uri.parse("http://example.com/A"),
        shadowOf(mActivity).getNextStartedActivity().getData());
  }

  private void addShortcuts(long container, int page, String... titles) throws Exception {
    for (int i = 0; i < titles.length; i++) {
      Intent install = new Intent()
          .putExtra(Intent.EXTRA_SHORTCUT_NAME, titles[i])
          .putExtra(Intent.EXTRA_SHORTCUT_INTENT,
              new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/" + titles[i])));
      mModel.addShortcutFromIntent(install, container, page, i, 0, true, true);
    }
    finishModelOperations();
  }

  private View cellAt(int page, int cellX, int cellY) {
    // getChildAt can return null for an empty cell, and center would then fail, so tests aim only
    // at filled cells.
    return mPager.getCellLayoutByIndex(page).getChildAt(cellX, cellY);
  }

  /** The items on a page, or in the dock, as title@cellX,cellY in the order of their cells. */
  private List<String> itemsOn(int page) {
    CellLayout cellLayout = mPager.getCellLayoutByIndex(page);
    List<String> items = new ArrayList<String>();
    // Rows outer and columns inner, so the list reads row by row, the order the expected lists are
    // written in.
    for (int y = 0; y < cellLayout.getCountY(); y++) {
      for (int x = 0; x < cellLayout.getCountX(); x++) {
        View cell = cellLayout.getChildAt(x, y);
        if (cell == null) {
          continue;
        }
        ItemInfo item = (ItemInfo) cell.getTag();
        String title;
        if (item instanceof FolderInfo) {
          List<String> contents = new ArrayList<String>();
          for (ShortcutInfo shortcut : ((FolderInfo) item).getContents()) {
            contents.add(shortcut.title.toString());
          }
          Collections.sort(contents);
          title = ((FolderInfo) item).title + contents.toString();
        } else {
          title = ((ShortcutInfo) item).title.toString();
        }
        // The cell printed is the item's own cellX and cellY, not the loop's x and y, so a view
        // whose item records another cell shows up.
        items.add(title + "@" + item.cellX + "," + item.cellY);
      }
    }
    return items;
  }

  /** Long presses the view's centre, moves to (toX, toY) in steps, rests there and lets go. */
  private void drag(View view, int toX, int toY) throws Exception {
    // Example: from (100, 300) to (200, 300) the moves go to x 120, 140, 160, 180 and 200; step 5
    // always lands exactly on the target.
    int[] from = center(view);
    touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
    idleFor(1000);
    for (int step = 1; step <= 5; step++) {
      touch(MotionEvent.ACTION_MOVE,
          from[0] + (toX - from[0]) * step / 5, from[1] + (toY - from[1]) * step / 5);
      idleFor(20);
    }
    // The pointer stays at the target for a rest, a repeated move and another rest before the
    // drop, as a hover such as the folder test's needs.
    idleFor(500);
    touch(MotionEvent.ACTION_MOVE, toX, toY);
    idleFor(500);
    touch(MotionEvent.ACTION_UP, toX, toY);
    idleFor(1000);
    finishModelOperations();
  }

  private void touch(int action, int x, int y) {
    long now = SystemClock.uptimeMillis();
    if (action == MotionEvent.ACTION_DOWN) {
      mDownTime = now;
    }
    // The last argument is metaState; x and y are the screen points from center, dispatched as
    // they are.
    MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
    mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
    event.recycle();
    // idle runs only tasks due now; delayed ones, such as a pending long press, wait for idleFor
    // to advance the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the time pass, then draws a frame, as the drop animations wait for one. */
  private void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    View decor = mActivity.getWindow().getDecorView();
    // Bitmap.createBitmap throws on zero width or height, so this needs the decor view laid out,
    // as setUp's visible() leaves it.
    decor.draw(new Canvas(
        Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static int[] center(View view) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    // Example: a view at (40, 200) sized 96 by 120 gives (88, 260); odd sizes round down.
    return new int[] {location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
  }

  /** The pager shows the shortcuts again as the database holds them. */
  private void reload() throws Exception {
    mModel.reloadCaches();
    finishModelOperations();
  }

  /** Waits for the model operations queued so far, which run one after another. */
  private void finishModelOperations() throws Exception {
    // An empty batch queues behind all earlier operations, so its future completes only after
    // them; get fails the test after 10 s instead of hanging.
    mModel.batchUpdateItems(Collections.<ItemInfo>emptySet()).get(10, TimeUnit.SECONDS);
    // Runs what the operations posted to the main thread, such as listener calls.
    shadowOf(Looper.getMainLooper()).idle();
  }
}

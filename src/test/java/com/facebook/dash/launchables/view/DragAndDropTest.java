package com.facebook.dash.launchables.view;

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
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.R;
import com.facebook.dash.launchables.fragment.CellLayout;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.inject.FbInjector;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Drag and drop on the launcher's first page, by touch: a long press picks a shortcut up, and the
 * model keeps where it is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DragAndDropTest {
  private LaunchablesModel mModel;
  private FragmentActivity mActivity;
  private LaunchablesFragment mFragment;
  private ShortcutInfo mA;
  private ShortcutInfo mB;
  private ShortcutInfo mC;
  private long mDownTime;

  @Before
  public void setUp() throws Exception {
    // Animations that an earlier test in this JVM left behind would hold back the frames of ours.
    ValueAnimator.clearAllAnimations();
    mModel = FbInjector.get(RuntimeEnvironment.getApplication())
        .getInstance(LaunchablesModel.class);
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    mFragment = new LaunchablesFragment();
    mActivity.getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, mFragment).commit();
    mActivity.getSupportFragmentManager().executePendingTransactions();
    finishModelOperations();
    mA = add("A", 0);
    mB = add("B", 1);
    mC = add("C", 2);
    finishModelOperations();
  }

  @Test
  public void aDropOnAFreeCellMovesTheShortcutAndRestingOnATakenCellShiftsTheOthers() {
    CellLayout page = mFragment.getPager().getCurrentCellLayout();
    int[] free = center(page.getChildAt(0, 0));
    free[1] += page.getChildAt(0, 0).getHeight() * 2;
    drag(mA, free);
    assertCell(saved(mA), 0, 2);

    // B rests beside C's middle, past the reach that makes a folder: C moves into B's cell.
    View c = view(mC);
    int[] besideC = center(c);
    besideC[0] += c.getWidth() * 2 / 5;
    drag(mB, besideC);
    assertCell(saved(mC), 1, 0);
    assertCell(saved(mB), 2, 0);
  }

  @Test
  public void aDropOntoAShortcutMakesAFolderOfBoth() {
    drag(mA, center(view(mB)));

    FolderInfo folder = null;
    for (ItemInfo item : savedItems()) {
      if (item instanceof FolderInfo) {
        folder = (FolderInfo) item;
      }
    }
    assertCell(folder, 1, 0);
    assertEquals(2, folder.contents.size());
    assertEquals(folder.id, saved(mA).container);
    assertEquals(folder.id, saved(mB).container);
    assertTrue(mFragment.getPager().getCurrentCellLayout().getChildAt(1, 0).getTag()
        instanceof FolderInfo);
  }

  @Test
  public void aDropOnTheDocksRemoveButtonRemovesTheShortcut() {
    View a = view(mA);
    drag(mA, center(mActivity.findViewById(R.id.dock_bar)));

    assertNull(saved(mA));
    assertNull(a.getParent());
    assertFalse(mFragment.getDragController().isDragging());
  }

  /** Adds a shortcut to an app of its own at (cellX, 0) on the first page. */
  private ShortcutInfo add(String title, int cellX) throws Exception {
    ComponentName app = new ComponentName("com.example." + title, "com.example.Main");
    ShadowPackageManager packageManager = shadowOf(mActivity.getPackageManager());
    packageManager.addActivityIfNotPresent(app);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    packageManager.addIntentFilterForActivity(app, launcher);
    ShortcutInfo shortcut = new ShortcutInfo();
    shortcut.title = title;
    shortcut.intent = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app);
    shortcut.icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    shortcut.container = -100L;
    shortcut.screen = 0;
    shortcut.cellX = cellX;
    shortcut.cellY = 0;
    mModel.addShortcut(shortcut, true);
    return shortcut;
  }

  /** Long-presses the shortcut, moves it to the point in the window, rests there, lets go. */
  private void drag(ShortcutInfo shortcut, int[] to) {
    int[] from = center(view(shortcut));
    touch(MotionEvent.ACTION_DOWN, from);
    idle(1000);
    int steps = 10;
    for (int i = 1; i <= steps; i++) {
      touch(MotionEvent.ACTION_MOVE, new int[] {
          from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps});
      idle(20);
    }
    idle(500);
    touch(MotionEvent.ACTION_UP, to);
    idle(1000);
    finishModelOperations();
  }

  private void touch(int action, int[] xy) {
    long now = SystemClock.uptimeMillis();
    if (action == MotionEvent.ACTION_DOWN) {
      mDownTime = now;
    }
    MotionEvent event = MotionEvent.obtain(mDownTime, now, action, xy[0], xy[1], 0);
    mActivity.getWindow().getDecorView().dispatchTouchEvent(event);
    event.recycle();
  }

  /** The view of the item on the page shown, found by the item's id. */
  private View view(ItemInfo item) {
    CellLayout page = mFragment.getPager().getCurrentCellLayout();
    for (int i = 0; i < page.getChildCount(); i++) {
      if (((ItemInfo) page.getChildAt(i).getTag()).id == item.id) {
        return page.getChildAt(i);
      }
    }
    return null;
  }

  private static int[] center(View view) {
    int[] xy = new int[2];
    view.getLocationInWindow(xy);
    xy[0] += view.getWidth() / 2;
    xy[1] += view.getHeight() / 2;
    return xy;
  }

  /** The items as the model reads them back from its database, off the UI thread. */
  private List<ItemInfo> savedItems() {
    FutureTask<List<ItemInfo>> load =
        new FutureTask<List<ItemInfo>>(new Callable<List<ItemInfo>>() {
          @Override
          public List<ItemInfo> call() {
            return mModel.loadShortcutsFromDatabase();
          }
        });
    new Thread(load).start();
    try {
      return load.get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private ItemInfo saved(ItemInfo item) {
    for (ItemInfo saved : savedItems()) {
      if (saved.id == item.id) {
        return saved;
      }
      if (saved instanceof FolderInfo) {
        for (ShortcutInfo inFolder : ((FolderInfo) saved).contents) {
          if (inFolder.id == item.id) {
            return inFolder;
          }
        }
      }
    }
    return null;
  }

  private static void assertCell(ItemInfo item, int cellX, int cellY) {
    assertEquals(item + " screen", 0, item.screen);
    assertEquals(item + " cellX", cellX, item.cellX);
    assertEquals(item + " cellY", cellY, item.cellY);
  }

  /** Lets ms pass on the UI thread, then draws the window as a frame would. */
  private void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    View window = mActivity.getWindow().getDecorView();
    window.draw(new Canvas(
        Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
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

/*
 * Runs LaunchablesModel's batch add, update and remove from the Robolectric UI thread, then reads
 * the favorites content provider to check what was stored. Each write returns a Future. The await
 * helper blocks on that Future for up to ten seconds, then idles the main looper so any results
 * posted back to the UI thread are delivered before the next step. The row helper looks up one
 * item by id and renders its stored row as "title@cellX", or null when no row is found.
 */
package com.facebook.dash.launchables.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.facebook.dash.launchables.model.FavoritesContract;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.inject.FbInjector;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchablesModelQueueTest {
  private final Application mApp = RuntimeEnvironment.getApplication();

  /**
   * The model's database writes refuse the UI thread; started there, they run on the model queue.
   */
  @Test
  public void batchWritesStartedOnTheUiThreadRunOnTheModelQueue() {
    LaunchablesModel model = FbInjector.get(mApp).getInstance(LaunchablesModel.class);
    // The finishModelOperations helper in the drag test also awaits an empty batch update to wait
    // for the model's queued operations; doing so here lets that earlier work settle before this
    // test's own writes.
    await(model.batchUpdateItems(ImmutableSet.<ItemInfo>of()));
    FolderInfo kept = folder("Kept");
    FolderInfo dropped = folder("Dropped");

    // Both folders are added in one batch. Each gets its own id, which row and batchRemoveItems
    // use afterwards.
    await(model.batchAddItems(ImmutableSet.<ItemInfo>of(kept, dropped), false));
    // Only the in-memory item changes here; the stored row keeps cellX 0 until the batch update
    // below writes it.
    kept.cellX = 3;
    await(model.batchUpdateItems(ImmutableSet.<ItemInfo>of(kept)));
    await(model.batchRemoveItems(ImmutableSet.<ItemInfo>of(dropped)));

    // The title "Kept" comes from folder() and the 3 from the update, so the row reads "Kept@3".
    assertEquals("Kept@3", row(kept.id));
    // row returns null when the cursor has no row, which is how the removal shows.
    assertNull(row(dropped.id));
  }

  /**
   * Both folders get the same container, screen and cell. The assertions look rows up by id, so
   * sharing a place does not matter to them.
   */
  private static FolderInfo folder(String title) {
    FolderInfo folder = new FolderInfo(16);
    folder.title = title;
    folder.container = -100L;
    folder.screen = 5;
    folder.cellX = 0;
    folder.cellY = 0;
    return folder;
  }

  private static void await(Future<?> future) {
    try {
      // A timeout, an exception thrown by the write or an interruption all become an
      // AssertionError carrying the cause, so the test fails with it.
      future.get(10, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    // Runs the tasks posted to the main looper so far, including any the finished operation handed
    // back to the UI thread.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The stored folder as "title@cellX", or null. */
  private String row(long id) {
    FavoritesContract favorites = FbInjector.get(mApp).getInstance(FavoritesContract.class);
    Cursor c = mApp.getContentResolver().query(favorites.getContentUri(id, false),
        new String[] {"title", "cellX"}, null, null, null);
    try {
      return c.moveToNext() ? c.getString(0) + "@" + c.getInt(1) : null;
    } finally {
      // The cursor is closed on both paths, including the null return.
      c.close();
    }
  }
}

/*
 * Checks HomeScreenModeStateManager, which keeps the home screen mode in FbSharedPreferences and
 * notifies registered listeners when it changes. prefs() waits for the preferences to load, idling
 * the main looper meanwhile, before the manager is built over them. The test adds one listener
 * twice and adds another that it then removes. It checks that the mode starts as HOME_DISABLED, is
 * read back by a second manager on the same preferences, and returns to HOME_DISABLED after a
 * reset.
 */
package com.facebook.dash.home;

import static com.facebook.dash.home.HomeScreenModeStateManager.HomeScreenMode.HOME_DISABLED;
import static com.facebook.dash.home.HomeScreenModeStateManager.HomeScreenMode.HOME_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.dash.home.HomeScreenModeStateManager.HomeModeStateChangeListener;
import com.facebook.dash.home.HomeScreenModeStateManager.HomeScreenMode;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenModeStateManagerTest {

  private static FbSharedPreferences prefs() throws InterruptedException {
    FbSharedPreferences prefs = FbInjector.get(RuntimeEnvironment.getApplication())
        .getInstance(FbSharedPreferences.class);
    long deadline = System.currentTimeMillis() + 10000;
    // After 10 seconds the loop gives up and returns the preferences whether or not they have
    // loaded.
    while (!prefs.isInitialized() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return prefs;
  }

  @Test
  public void theModeIsSetReadBackAndResetAndEachListenerIsToldOnce() throws Exception {
    HomeScreenModeStateManager manager = new HomeScreenModeStateManager(prefs());
    List<HomeScreenMode> told = new ArrayList<HomeScreenMode>();
    List<HomeScreenMode> toldRemoved = new ArrayList<HomeScreenMode>();
    // Method references, so each list records, in order, the modes passed to its listener.
    HomeModeStateChangeListener listener = told::add;
    HomeModeStateChangeListener removed = toldRemoved::add;
    manager.addChangeListener(listener);
    // The same listener is added twice, yet the final check expects each change to reach it only
    // once.
    manager.addChangeListener(listener);
    manager.addChangeListener(removed);
    manager.removeChangeListener(removed);
    assertEquals(HOME_DISABLED, manager.getHomeScreenMode());

    manager.setHomeScreenMode(HOME_ENABLED);
    assertEquals(HOME_ENABLED, manager.getHomeScreenMode());
    // A new manager over the same preferences reads HOME_ENABLED, so the mode is saved there and
    // not only held in memory.
    assertEquals(HOME_ENABLED, new HomeScreenModeStateManager(prefs()).getHomeScreenMode());
    manager.resetHomeScreenMode();
    assertEquals(HOME_DISABLED, manager.getHomeScreenMode());

    // Two changes, each told once to the twice-added listener, while the removed listener hears
    // nothing.
    assertEquals(List.of(HOME_ENABLED, HOME_DISABLED), told);
    assertEquals(List.of(), toldRemoved);
  }
}

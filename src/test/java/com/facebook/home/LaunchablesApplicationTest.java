/*
 * Checks the injector Robolectric's application builds: that start-up initialization finishes, and
 * that every binding resolves. The first test waits for the AppInitLock by pumping the main
 * looper, since init work may be posted there. The second test reads the injector's private
 * provider and multi-binding maps through reflection and asks for every key and every set.
 */
package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.common.init.AppInitLock;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.inject.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchablesApplicationTest {

  @Test
  public void startRunsTheInitPhasesAndReleasesTheAppInitLock() throws Exception {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    AppInitLock appInitLock = injector.getInstance(AppInitLock.class);
    // A one-element array, so the anonymous listener can set a flag that the test method reads.
    final boolean[] told = new boolean[1];
    appInitLock.addInitializationListener(new AppInitLock.Listener() {
      @Override
      public void onInitialized() {
        told[0] = true;
      }
    });
    // Polls for up to ten seconds. Each round idles the looper so work posted to the main thread
    // runs, then sleeps so background threads get time.
    long deadline = System.currentTimeMillis() + 10000;
    while (!told[0] && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Checked after the loop, so a timeout shows up as these assertions failing.
    assertTrue(appInitLock.isInitialized());
    assertTrue(told[0]);
    assertTrue(injector.getInstance(FbSharedPreferences.class).isInitialized());
  }

  /** Every key the app's modules bind, and every element of their sets, can be made. */
  @Test
  public void everyBindingOfTheAppsInjectorResolves() throws Exception {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    // providers.get throws IllegalArgumentException if FbInjector.get returned an injector that is
    // not an FbInjectorImpl.
    Field providers = FbInjectorImpl.class.getDeclaredField("mProviders");
    providers.setAccessible(true);
    Field multiBindings = FbInjectorImpl.class.getDeclaredField("mMultiBindings");
    multiBindings.setAccessible(true);
    List<String> failures = new ArrayList<String>();
    // The key set is copied, so the walk does not read the live map while getInstance runs.
    for (Object key : new ArrayList<Object>(((Map<?, ?>) providers.get(injector)).keySet())) {
      try {
        injector.getInstance((Key<?>) key);
      } catch (RuntimeException e) {
        // Failures are collected rather than thrown, so one run lists every key that fails.
        failures.add(key + ": " + e);
      }
    }
    for (Object key : ((Map<?, ?>) multiBindings.get(injector)).keySet()) {
      try {
        injector.getSet((Key<?>) key);
      } catch (RuntimeException e) {
        failures.add("set " + key + ": " + e);
      }
    }
    // Comparing with an empty list makes the failure message print every collected entry.
    assertEquals(new ArrayList<String>(), failures);
  }
}

package com.facebook.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.common.init.AppInitLock;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchablesApplicationTest {

  @Test
  public void startRunsTheInitPhasesAndReleasesTheAppInitLock() throws Exception {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    AppInitLock appInitLock = injector.getInstance(AppInitLock.class);
    final boolean[] told = new boolean[1];
    appInitLock.addInitializationListener(new AppInitLock.Listener() {
      @Override
      public void onInitialized() {
        told[0] = true;
      }
    });
    long deadline = System.currentTimeMillis() + 10000;
    while (!told[0] && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(appInitLock.isInitialized());
    assertTrue(told[0]);
    assertTrue(injector.getInstance(FbSharedPreferences.class).isInitialized());
  }
}

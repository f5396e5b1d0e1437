/*
 * Checks how the helper finds the device launcher. With only this app's own manifest home activity
 * there is none. Once another package offers a MAIN/HOME/DEFAULT activity, that component is
 * returned, and its package decides which launcher kind the helper reports.
 */
package com.facebook.homeintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class HomeIntentHandlerHelperTest {
  private final Application mApplication = RuntimeEnvironment.getApplication();
  private final ShadowPackageManager mPackageManager =
      shadowOf(mApplication.getPackageManager());

  /**
   * Registers an activity in another package with the filter a launcher declares, so the package
   * manager resolves HOME to it.
   */
  private ComponentName addHomeActivity(String packageName, String className) {
    ComponentName component = new ComponentName(packageName, className);
    mPackageManager.addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_HOME);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    mPackageManager.addIntentFilterForActivity(component, filter);
    return component;
  }

  @Test
  public void theDeviceLauncherIsAnotherAppThanThisOneAndItsPackageTellsItsKind() {
    // The same helper is asked again after the launcher is added. Its answers must therefore come
    // from the package manager at call time, not from state fixed at construction.
    HomeIntentHandlerHelper helper = new HomeIntentHandlerHelper(mApplication);
    // This app's own home activity (in the manifest) is no device launcher.
    assertNull(helper.getDefaultLauncherComponentName());
    assertFalse(helper.isSenseLauncher());

    // Here the package name alone marks the kind: the Sense check turns true while both TouchWiz
    // checks stay false.
    ComponentName sense = addHomeActivity("com.htc.launcher", "com.htc.launcher.Launcher");
    assertEquals(sense, helper.getDefaultLauncherComponentName());
    assertTrue(helper.isSenseLauncher());
    assertFalse(helper.isICSTouchWizLauncher());
    assertFalse(helper.isGBTouchWizLauncher());
  }
}

/*
 * Checks the effect of two home-intent broadcasts on the package manager. The release action
 * removes the preferred activities this package holds. The home-intent action re-enables
 * HomeActivity and leaves the nux helper disabled. Each test first calls its receiver directly
 * with an unrelated action, proving that other actions change nothing, and only then broadcasts
 * the real action.
 */
package com.facebook.home.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.home.HomeActivity;
import com.facebook.home.activities.HomeNuxHelperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeIntentReceiversTest {
  private final Application mApplication = RuntimeEnvironment.getApplication();
  private final PackageManager mPackageManager = mApplication.getPackageManager();
  private final ComponentName mHome = new ComponentName(mApplication, HomeActivity.class);

  /**
   * setPackage keeps delivery to this app's receivers. Idling the main looper runs onReceive
   * before the assertions read the package manager.
   */
  private void broadcast(String action) {
    mApplication.sendBroadcast(new Intent(action).setPackage(mApplication.getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Counts the filters of the preferred activities registered for this package. The call needs a
   * component list, but the test never reads it.
   */
  private int preferredActivityCount() {
    List<IntentFilter> filters = new ArrayList<IntentFilter>();
    mPackageManager.getPreferredActivities(
        filters, new ArrayList<ComponentName>(), mApplication.getPackageName());
    return filters.size();
  }

  @Test
  public void releaseActionClearsThisAppsPreferredActivities() {
    IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
    home.addCategory(Intent.CATEGORY_HOME);
    // Makes HomeActivity the preferred HOME handler, so the count starts at 1 and the release can
    // be seen as a drop to 0.
    mPackageManager.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, mHome);

    new HomeIntentReleaseBroadcastReceiver().onReceive(mApplication, new Intent("other"));
    assertEquals(1, preferredActivityCount());
    broadcast("com.facebook.intent.action.ACTION_RELEASE_HOME_INTENT");
    assertEquals(0, preferredActivityCount());
  }

  @Test
  public void homeIntentActionResetsTheDefaultHomeThroughTheTakeoverHelper() {
    ComponentName nuxHelper = new ComponentName(mApplication, HomeNuxHelperActivity.class);
    // HomeActivity is disabled first so that the broadcast's effect shows up as a change to
    // ENABLED.
    mPackageManager.setComponentEnabledSetting(
        mHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    new HomeIntentBroadcastReceiver().onReceive(mApplication, new Intent("other"));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        mPackageManager.getComponentEnabledSetting(mHome));

    broadcast("com.facebook.intent.action.ACTION_HOME_INTENT");
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        mPackageManager.getComponentEnabledSetting(mHome));
    // Alongside re-enabling HomeActivity, the reset must leave the nux helper activity in the
    // disabled state.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        mPackageManager.getComponentEnabledSetting(nuxHelper));
  }
}

/*
 * Checks that the OOBE screen, started through its exported manifest component, passes the setup
 * to the main app when one is installed and otherwise falls back to this app's launcher redirect
 * screen. It finishes itself in both cases. Both tests share start(), which resolves the component
 * before building and creating the activity.
 */
package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OobeActivityTest {

  /** Starts the screen as the main app does: by the component that the manifest exports. */
  private static OobeActivity start() {
    Application application = RuntimeEnvironment.getApplication();
    Intent intent = new Intent().setClassName(application, OobeActivity.class.getName());
    // The test fails here if the manifest stops exporting the activity, because another app could
    // then not start it by this component.
    assertTrue(application.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
    return Robolectric.buildActivity(OobeActivity.class, intent).create().get();
  }

  @Test
  public void startsTheMainAppForTheOobe() {
    // Only this test installs the main app. The other test runs without it and so reaches the
    // fallback.
    MainApp.install(MainApp.SIGNED, true, "com.facebook.intent.action.HOME_SETUP");
    OobeActivity activity = start();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.facebook.intent.action.HOME_SETUP", started.getAction());
    // The launch type extra tells the main app that the start came from the OOBE path.
    assertEquals("OOBE", started.getStringExtra("homeapp_launch_type"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withoutTheMainAppOpensThisAppsLauncherEntry() {
    OobeActivity activity = start();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainAppRedirectActivity.class.getName(), started.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}

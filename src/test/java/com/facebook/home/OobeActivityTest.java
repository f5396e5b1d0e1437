package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OobeActivityTest {

  @Test
  public void startsTheMainAppForTheOobe() {
    MainApp.install(MainApp.SIGNED, true, "com.facebook.intent.action.HOME_SETUP");
    OobeActivity activity = Robolectric.buildActivity(OobeActivity.class).create().get();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.facebook.intent.action.HOME_SETUP", started.getAction());
    assertEquals("OOBE", started.getStringExtra("homeapp_launch_type"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withoutTheMainAppOpensThisAppsLauncherEntry() {
    OobeActivity activity = Robolectric.buildActivity(OobeActivity.class).create().get();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainAppRedirectActivity.class.getName(), started.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }
}

/*
 * Follows the ownership flag from the launcher screen to the service. The preferences start by
 * saying this app owns HOME. MainAppRedirectActivity then starts the service with its report, and
 * handling that intent must overwrite the stored flag with false.
 */
package com.facebook.home.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.home.MainAppRedirectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeIntentServiceTest {

  @Test
  public void storesTheOwnershipFlagTheLauncherScreenSends() {
    Application application = RuntimeEnvironment.getApplication();
    application.getSharedPreferences(HomeIntentService.PREFS_NAME, Context.MODE_PRIVATE).edit()
        .putBoolean("is_owner_of_home_intent", true).commit();
    // Not the HOME owner: the launcher screen reports it to the service.
    Robolectric.buildActivity(MainAppRedirectActivity.class).setup();
    // The intent the activity started is handed on unchanged, so the service handles exactly what
    // the activity sent.
    Intent sent = shadowOf(application).getNextStartedService();

    Robolectric.buildIntentService(HomeIntentService.class, sent).create().get()
        .onHandleIntent(sent);
    assertTrue(application.getSharedPreferences(HomeIntentService.PREFS_NAME, Context.MODE_PRIVATE)
        .contains("is_owner_of_home_intent"));
    // The default of true makes both an absent value and a true value fail. Together with the
    // contains check above, this proves that false was stored.
    assertFalse(application.getSharedPreferences(HomeIntentService.PREFS_NAME, Context.MODE_PRIVATE)
        .getBoolean("is_owner_of_home_intent", true));
  }
}

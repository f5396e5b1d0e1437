/*
 * Tests the launcher-icon activity that forwards to the main app, with one installed state per
 * test. The states are: missing, missing with only a browser present, installed and signed,
 * disabled, signed differently, and installed without the setup activity. launch checks that the
 * app's own launch intent resolves to this activity, then builds it. Each test reads the error
 * text or clicks the button, then checks the next started intent.
 */
package com.facebook.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainAppRedirectActivityTest {

  /** Starts the screen as the launcher does: by the manifest's MAIN/LAUNCHER entry. */
  private static ActivityController<MainAppRedirectActivity> launch() {
    Application application = RuntimeEnvironment.getApplication();
    Intent intent =
        application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    // Fails if the manifest's launcher entry names any other activity.
    assertEquals(MainAppRedirectActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(MainAppRedirectActivity.class, intent).setup();
  }

  @Test
  public void mainAppMissingShowsInstallButtonThatOpensMarket() {
    MainAppRedirectActivity activity = launch().get();
    TextView error = activity.findViewById(R.id.error_text);
    TextView button = activity.findViewById(R.id.apk_play_link);
    // No package is installed, so the error and the button show the missing-app texts.
    assertEquals(activity.getString(R.string.app_missing), error.getText().toString());
    assertEquals(activity.getString(R.string.app_missing_button_text), button.getText().toString());

    button.performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    // The store link names the main app's package as the id to show.
    assertEquals("market://details?id=com.facebook.katana", started.getDataString());
    // The activity finishes itself after sending the user on.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withoutMarketAppTheInstallButtonOpensTheWebStore() {
    Application application = RuntimeEnvironment.getApplication();
    // With checkActivities on, an intent nothing resolves cannot be started. The market link then
    // fails, while an http link can open through the browser registered below, and the test
    // expects the web store link.
    shadowOf(application).checkActivities(true);
    ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
    IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
    web.addCategory(Intent.CATEGORY_DEFAULT);
    web.addDataScheme("http");
    shadowOf(application.getPackageManager()).addActivityIfNotPresent(browser);
    shadowOf(application.getPackageManager()).addIntentFilterForActivity(browser, web);

    MainAppRedirectActivity activity = launch().get();
    activity.findViewById(R.id.apk_play_link).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("http://play.google.com/store/apps/details?id=com.facebook.katana",
        started.getDataString());
  }

  @Test
  public void mainAppInstalledAndSignedIsStarted() {
    // The setup action is registered with a matching signature and the package enabled, so the
    // activity starts it.
    MainApp.install(MainApp.SIGNED, true, "com.facebook.intent.action.HOME_SETUP");
    MainAppRedirectActivity activity = launch().get();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.facebook.intent.action.HOME_SETUP", started.getAction());
    // The launch carries LAUNCHER_ICON under this extra.
    assertEquals("LAUNCHER_ICON", started.getStringExtra("homeapp_launch_type"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void mainAppDisabledSendsUserToItsSettings() {
    // The package is installed but disabled, so the button opens the system's app details screen
    // for that package instead of the store.
    MainApp.install(MainApp.SIGNED, false, "com.facebook.intent.action.HOME_SETUP");
    MainAppRedirectActivity activity = launch().get();
    TextView error = activity.findViewById(R.id.error_text);
    assertEquals(activity.getString(R.string.app_disabled), error.getText().toString());

    activity.findViewById(R.id.apk_play_link).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
    assertEquals("package:com.facebook.katana", started.getDataString());
  }

  @Test
  public void signatureMismatchShowsSecurityError() {
    // Everything matches except the signature, so only the signature check can produce this error.
    MainApp.install(MainApp.OTHER_SIGNATURE, true, "com.facebook.intent.action.HOME_SETUP");
    MainAppRedirectActivity activity = launch().get();
    TextView error = activity.findViewById(R.id.error_text);
    assertEquals(activity.getString(R.string.app_security_mismatch), error.getText().toString());
  }

  @Test
  public void mainAppWithoutSetupActivityIsOutdated() {
    // Installed, enabled and signed, but with no activity for the setup action. With
    // checkActivities on, the setup intent cannot be started, and the screen reports the app as
    // outdated.
    MainApp.install(MainApp.SIGNED, true);
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    ActivityController<MainAppRedirectActivity> controller = launch();
    TextView error = controller.get().findViewById(R.id.error_text);
    assertEquals(controller.get().getString(R.string.app_outdated), error.getText().toString());
  }
}

/*
 * Checks how ExternalIntentHandler starts an outside view intent, depending on whether the
 * keyguard is up. setKeyguardUp sets the restricted-input flag on the shadow of the application's
 * KeyguardManager. With the flag set, the handler starts DummyThirdPartyLauncherActivity, which
 * then starts the wrapped intent and finishes. With the flag clear, the intent is started as it
 * is, with its request code. The second test also shows that the launcher, given no wrapped
 * intent, starts nothing and just finishes.
 */
package com.facebook.dash.externalintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;

import com.facebook.inject.FbInjector;
import com.facebook.intent.external.ExternalIntentHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DashExternalIntentHandlerTest {
  /**
   * A plain ACTION_VIEW for a web address; the tests compare its action and data, or the whole
   * intent.
   */
  private final Intent mOutside = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));

  private static ExternalIntentHandler handler() {
    return FbInjector.get(RuntimeEnvironment.getApplication())
        .getInstance(ExternalIntentHandler.class);
  }

  private static void setKeyguardUp(boolean up) {
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class))
        .setinRestrictedInputMode(up);
  }

  @Test
  public void withTheKeyguardUpTheIntentGoesThroughTheLauncherActivity() {
    setKeyguardUp(true);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    handler().launchExternalIntent(mOutside, activity);
    Intent toLauncher = shadowOf(activity).getNextStartedActivity();
    // Resolving the sent intent through the package manager shows that it reaches the launcher as
    // declared in the manifest.
    assertEquals(DummyThirdPartyLauncherActivity.class.getName(), RuntimeEnvironment
        .getApplication().getPackageManager().resolveActivity(toLauncher, 0).activityInfo.name);

    DummyThirdPartyLauncherActivity launcher =
        Robolectric.buildActivity(DummyThirdPartyLauncherActivity.class, toLauncher).setup().get();
    Intent started = shadowOf(launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    // The started intent carries the original action and data, so the launcher passes the outside
    // intent on.
    assertEquals(mOutside.getData(), started.getData());
    assertTrue(launcher.isFinishing());
  }

  @Test
  public void withTheKeyguardDownTheIntentStartsAsItIsAndALauncherWithNoTargetOnlyFinishes() {
    setKeyguardUp(false);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    handler().launchExternalIntentForResult(mOutside, 7, activity);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(mOutside, started.intent);
    assertEquals(7, started.requestCode);
    // Clears the started-activity queue, so the launcher's later null check sees only what the
    // launcher itself starts.
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

    DummyThirdPartyLauncherActivity launcher =
        Robolectric.buildActivity(DummyThirdPartyLauncherActivity.class).setup().get();
    assertNull(shadowOf(launcher).getNextStartedActivity());
    assertTrue(launcher.isFinishing());
  }
}

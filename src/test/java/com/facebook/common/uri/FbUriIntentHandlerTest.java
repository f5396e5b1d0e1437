package com.facebook.common.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FbUriIntentHandlerTest {

  public static class ProfileActivity extends Activity {
  }

  public static class ProfileUriIntentBuilder extends UriIntentBuilder {
    public ProfileUriIntentBuilder() {
      // The {id} part of a matching URI becomes the "id" string extra of the started intent, as
      // the test asserts.
      mapNative("fb://profile/{id}", ProfileActivity.class);
    }

    @Override
    protected boolean isEnabled() {
      return true;
    }
  }

  /** A caller's module: its builder joins the UriIntentBuilder set of UriHandlerModule. */
  private static class ProfileUriModule extends AbstractModule {
    @Override
    protected void configure() {
      // Pulls in UriHandlerModule, so the handler and its builder set exist in this injector.
      require(UriHandlerModule.class);
      bind(ProfileUriIntentBuilder.class).toInstance(new ProfileUriIntentBuilder());
      // The set entry is added by class; the instance binding above is what it resolves to.
      bindMulti(UriIntentBuilder.class).add(ProfileUriIntentBuilder.class);
    }
  }

  @Test
  public void aBoundBuilderMapsAUriToAnIntentThatIsStarted() {
    // An injector with only this module and what it requires, so no other builder can match.
    FbInjector injector = new FbInjectorImpl(
        RuntimeEnvironment.getApplication(),
        Arrays.<AbstractModule>asList(new ProfileUriModule()));
    FbUriIntentHandler handler = injector.getInstance(FbUriIntentHandler.class);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // A match returns true and starts the activity from the given activity.
    assertTrue(handler.handleUri(activity, "fb://profile/4"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("4", started.getStringExtra("id"));

    // No template matches "photo", so the call returns false and nothing is started.
    assertFalse(handler.handleUri(activity, "fb://photo/4"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}

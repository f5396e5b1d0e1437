/*
 * Drives DashFeedStoreActivity end to end against a StubApiServer. setUp points the API server
 * property at the stub, adds one app_feed_config row per service and saves a logged-in user;
 * tearDown stops the stub and clears the property. open builds the activity and idles the main
 * looper until cards appear. cards reads them in on-screen order. status reads each service's
 * stored state through DashAppFeedManager rather than from the screen. The tests cover connecting
 * a service through the authorisation page and its callback intent, toggles that only take effect
 * once Done is pressed, the rule that one feed must stay on, and a callback whose state value does
 * not match.
 */
package com.facebook.dash.feedstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.R;
import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.model.AppFeedStatus;
import com.facebook.dash.feedstore.model.DashAppFeedManager;
import com.facebook.dash.feedstore.model.FeedStoreCardConfig;
import com.facebook.dash.feedstore.ui.FeedStoreCard;
import com.facebook.dash.feedstore.ui.activity.DashFeedStoreActivity;
import com.facebook.dash.feedstore.ui.fragment.FeedStoreConstants;
import com.facebook.home.LaunchablesAppServerConfig;
import com.facebook.inject.FbInjector;
import com.facebook.stubs.server.StubApiServer;
import com.facebook.user.model.Name;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashFeedStoreActivityTest {
  private StubApiServer mServer;
  private FbInjector mInjector;

  @Before
  public void setUp() throws Exception {
    mServer = new StubApiServer();
    // Set before anything is fetched from the injector below, and cleared in tearDown so it does
    // not leak into other tests.
    System.setProperty(LaunchablesAppServerConfig.API_SERVER, mServer.getAddress());
    // Each row's auth_url points back at the stub under /oauth/ plus the type's alias, which the
    // first test checks after tapping a card.
    addService(FeedServiceType.FACEBOOK, "#3B5998");
    addService(FeedServiceType.INSTAGRAM, "#E1306C");
    addService(FeedServiceType.TUMBLR, "#36465D");
    mInjector = FbInjector.get(RuntimeEnvironment.getApplication());
    LoggedInUserSessionManager session = mInjector.getInstance(LoggedInUserSessionManager.class);
    session.saveFacebookCredentials(
        new FacebookCredentials("42", "token", 0, null, null, null, null));
    // The user id matches the credentials' "42".
    session.saveLoggedInUser(new UserBuilder().setType(User.Type.FACEBOOK).setId("42")
        .setName(new Name("Ann", "Lee", null)).setAuthToken("token").build());
  }

  @After
  public void tearDown() {
    mServer.stop();
    System.clearProperty(LaunchablesAppServerConfig.API_SERVER);
  }

  private void addService(FeedServiceType type, String colour) {
    mServer.addRow("app_feed_config", Map.of("app_id", type.getAppId(), "color", colour,
        "auth_url", "http://" + mServer.getAddress() + "/oauth/" + type.getAlias()));
  }

  /** Opens the store and waits until it has loaded the configuration and shown its cards. */
  private ActivityController<DashFeedStoreActivity> open(Intent intent) throws Exception {
    ActivityController<DashFeedStoreActivity> store =
        Robolectric.buildActivity(DashFeedStoreActivity.class, intent).setup();
    // Polls for up to 10 seconds, advancing the looper 100 ms at a time and sleeping briefly so
    // loading done off the main thread can post back.
    long deadline = System.currentTimeMillis() + 10000;
    while (cards(store.get()).isEmpty() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    // Two more seconds of looper time let work posted after the first card appears run before the
    // caller checks anything.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    return store;
  }

  /** The cards in the pager, from left to right. */
  private static List<FeedStoreCard> cards(DashFeedStoreActivity store) {
    List<FeedStoreCard> cards = new ArrayList<FeedStoreCard>();
    ViewGroup pager = (ViewGroup) store.findViewById(R.id.app_feed_pager_container);
    // A pager not yet inflated counts as no cards, so open keeps polling instead of throwing.
    for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
      cards.add((FeedStoreCard) pager.getChildAt(i));
    }
    // Ordered by translationX, so the list follows where the cards are drawn rather than their
    // child order.
    cards.sort(Comparator.comparing(View::getTranslationX));
    return cards;
  }

  private static FeedStoreCard card(DashFeedStoreActivity store, FeedServiceType type) {
    for (FeedStoreCard card : cards(store)) {
      if (card.getServiceType() == type) {
        return card;
      }
    }
    // A missing card fails the test with the service type named.
    throw new AssertionError("No card for " + type);
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static ToggleButton toggle(DashFeedStoreActivity store, FeedServiceType type) {
    return (ToggleButton) card(store, type).findViewById(R.id.activate_feed_button);
  }

  /** The service's status as the store loads it. */
  private AppFeedStatus status(FeedServiceType type) {
    // Loads fresh on every call, so it reports what has been saved; returns null if the type has
    // no config.
    for (FeedStoreCardConfig config :
        mInjector.getInstance(DashAppFeedManager.class).loadAppFeedData()) {
      if (config.getServiceType() == type) {
        return config.getConnectionState();
      }
    }
    return null;
  }

  @Test
  public void theStoreShowsACardPerConfiguredServiceAndItsPageReturnsByUriToConnectIt()
      throws Exception {
    Intent byAction = new Intent(FeedStoreConstants.OPEN_APP_FEED_STORE_ACTION);
    // Shows that the manifest routes OPEN_APP_FEED_STORE_ACTION to this activity.
    assertEquals(DashFeedStoreActivity.class.getName(), RuntimeEnvironment.getApplication()
        .getPackageManager().resolveActivity(byAction, 0).activityInfo.name);
    ActivityController<DashFeedStoreActivity> store = open(byAction);

    List<String> names = new ArrayList<String>();
    for (FeedStoreCard card : cards(store.get())) {
      names.add(text(card, R.id.service_name));
    }
    assertEquals(List.of("NEWS FEED", "INSTAGRAM", "TUMBLR"), names);
    FeedStoreCard instagram = card(store.get(), FeedServiceType.INSTAGRAM);
    assertEquals("Tap to connect", text(instagram, R.id.sub_text));

    // Tapping a card that is not connected loads its auth_url in the web view, so the path ends
    // with the type's alias.
    instagram.cardTapped();
    Uri page = Uri.parse(shadowOf((WebView) store.get().findViewById(R.id.authorisation_webview))
        .getLastLoadedUrl());
    assertEquals("/oauth/INSTAGRAM", page.getPath());
    // Builds the callback the auth page would send: its redirect_uri, the same state value the
    // store sent, and a user name.
    Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri")
        + "&state=" + page.getQueryParameter("state") + "&user_name=ann.lee"));
    // The callback must resolve to the store itself, so the manifest routes it back.
    assertEquals(DashFeedStoreActivity.class.getName(), RuntimeEnvironment.getApplication()
        .getPackageManager().resolveActivity(callback, 0).activityInfo.name);
    // Delivered through pause, newIntent and resume, the way a running activity receives a new
    // intent.
    store.pause().newIntent(callback).resume();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

    // Both the stored state and the same card object now show the service connected and enabled.
    assertEquals(AppFeedStatus.CONNECTED_ENABLED, status(FeedServiceType.INSTAGRAM));
    assertEquals("Showing on Home", text(instagram, R.id.sub_text));
    assertTrue(((ToggleButton) instagram.findViewById(R.id.activate_feed_button)).isChecked());
  }

  @Test
  public void aToggleWaitsForDoneAndIsDroppedWhenTheStoreClosesWithoutIt() throws Exception {
    // In the third test the news feed is the only feed on at first, so turning it off disables
    // Done; connecting the second service first keeps one feed on after the click.
    mInjector.getInstance(DashAppFeedManager.class).connectNewService(FeedServiceType.INSTAGRAM,
        Uri.parse("homeappfeeds://connect?user_name=ann.lee"));
    // An empty intent is enough because the activity is built directly by class.
    ActivityController<DashFeedStoreActivity> store = open(new Intent());
    toggle(store.get(), FeedServiceType.FACEBOOK).performClick();
    // The click unchecks the toggle, but closing the store without Done drops the change: after
    // reopening, the stored state and the toggle still show it enabled.
    assertFalse(toggle(store.get(), FeedServiceType.FACEBOOK).isChecked());
    store.pause().stop().destroy();

    store = open(new Intent());
    assertEquals(AppFeedStatus.CONNECTED_ENABLED, status(FeedServiceType.FACEBOOK));
    assertTrue(toggle(store.get(), FeedServiceType.FACEBOOK).isChecked());
    toggle(store.get(), FeedServiceType.FACEBOOK).performClick();
    // This time Done is pressed before closing, so the change is saved as CONNECTED_DISABLED,
    // while the other service stays enabled.
    store.get().findViewById(R.id.done_button).performClick();
    store.pause().stop().destroy();
    assertEquals(AppFeedStatus.CONNECTED_DISABLED, status(FeedServiceType.FACEBOOK));
    assertEquals(AppFeedStatus.CONNECTED_ENABLED, status(FeedServiceType.INSTAGRAM));
  }

  @Test
  public void doneIsOffWhileNoFeedIsOnAndACallbackWithAnotherNonceConnectsNothing()
      throws Exception {
    ActivityController<DashFeedStoreActivity> store = open(new Intent());
    View done = store.get().findViewById(R.id.done_button);
    // Turning off the only enabled feed disables Done and shows a toast; turning it back on
    // enables Done again.
    toggle(store.get(), FeedServiceType.FACEBOOK).performClick();
    assertFalse(done.isEnabled());
    assertEquals("Turn on at least one feed to continue.", ShadowToast.getTextOfLatestToast());
    toggle(store.get(), FeedServiceType.FACEBOOK).performClick();
    assertTrue(done.isEnabled());

    card(store.get(), FeedServiceType.INSTAGRAM).cardTapped();
    // A callback whose state is "another" instead of the value the store sent must leave the
    // service disconnected and show the error toast.
    store.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("homeappfeeds://connect?app_id="
        + FeedServiceType.INSTAGRAM.getAppId() + "&state=another&user_name=ann.lee"))).resume();
    assertEquals(AppFeedStatus.DISCONNECTED, status(FeedServiceType.INSTAGRAM));
    assertEquals("There was a problem connecting to the app. Try again.",
        ShadowToast.getTextOfLatestToast());
  }
}

/*
 * Runs ConfigurationBackgroundTask, taken from the logged-in app's BackgroundTask set, against an
 * HttpServer on a free local port that the API_SERVER property points to. A successful run puts
 * the rows of the reply into InterstitialManager and records fetch times. wantsToBeRunNow depends
 * on login and on the last attempt and success times. An error reply makes the run unsuccessful
 * and keeps the interstitials already held. setUp starts the server and sets the property before
 * the injector is fetched, and tearDown undoes both.
 */
package com.facebook.config.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.backgroundtasks.BackgroundTask;
import com.facebook.home.LaunchablesAppServerConfig;
import com.facebook.home.LoggedInApp;
import com.facebook.inject.FbInjector;
import com.facebook.interstitial.api.FetchInterstitialResult;
import com.facebook.interstitial.api.InterstitialNUXFetchResult;
import com.facebook.interstitial.manager.InterstitialManager;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.Name;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFetchTest {
  /**
   * One minute in milliseconds.
   */
  private static final long MINUTE = 60 * 1000;
  /**
   * One user_nux_status row, whose id, step name, extra data and trigger the first test reads back
   * from InterstitialManager.
   */
  private static final String ROW = "{\"rank\": 1, \"nux_id\": \"tip\", \"nux_type\": \"nux\", "
      + "\"nux_data\": {\"steps\": [{\"name\": \"intro\"}], \"extra_data\": {\"k\": \"v\"}}, "
      + "\"nux_triggers\": [{\"action\": \"app_start\"}]}";

  private HttpServer mServer;
  /**
   * The server answers every request with this, whatever it asks: the app binds no interstitial
   * controller, so its query names no interstitial id or type that a real table could match.
   */
  private volatile String mFqlReply;
  /** The last request's query and body. */
  private volatile String mRequest;
  private FbInjector mInjector;
  private FbSharedPreferences mPrefs;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system choose a free port, which is read back when the property is set;
    // backlog 0 means the system default.
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/", exchange -> {
      // Records the decoded query and body together, so the query text can be found whether it was
      // sent in the URL or in the body.
      mRequest = URLDecoder.decode(exchange.getRequestURI().getRawQuery()
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
      // Each test that starts the task sets mFqlReply before starting it.
      byte[] body = mFqlReply.getBytes(StandardCharsets.UTF_8);
      // The length is the exact byte count of the reply.
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    mServer.start();
    System.setProperty(LaunchablesAppServerConfig.API_SERVER,
        "127.0.0.1:" + mServer.getAddress().getPort());

    mInjector = LoggedInApp.injector();
    mPrefs = mInjector.getInstance(FbSharedPreferences.class);
    // Waits up to 10 s for the preferences to load, idling the main looper each round so work
    // posted there can run.
    long deadline = System.currentTimeMillis() + 10000;
    while (!mPrefs.isInitialized() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  @After
  public void tearDown() {
    mServer.stop(0);
    System.clearProperty(LaunchablesAppServerConfig.API_SERVER);
  }

  /** The task as the program's BackgroundTask set holds it. */
  private ConfigurationBackgroundTask task() {
    // Takes the first set member of this type.
    for (BackgroundTask task : mInjector.getSet(BackgroundTask.class)) {
      if (task instanceof ConfigurationBackgroundTask) {
        return (ConfigurationBackgroundTask) task;
      }
    }
    throw new AssertionError("ConfigurationBackgroundTask is not in the BackgroundTask set");
  }

  /**
   * Saves both credentials and a user with the same id and token; after this, wantsToBeRunNow can
   * return true.
   */
  private void logIn() {
    LoggedInUserSessionManager session = mInjector.getInstance(LoggedInUserSessionManager.class);
    session.saveFacebookCredentials(
        new FacebookCredentials("42", "token", 0, null, null, null, null));
    session.saveLoggedInUser(new UserBuilder()
        .setType(User.Type.FACEBOOK)
        .setId("42")
        .setName(new Name("Ann", "Lee", null))
        .setAuthToken("token")
        .build());
  }

  /**
   * Both times are written in one commit, so the task never sees one new and one old.
   */
  private void setFetchTimes(long attempt, long success) {
    mPrefs.edit()
        .putLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_ATTEMPT_TIME, attempt)
        .putLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, success)
        .commit();
  }

  @Test
  public void theTaskFetchesTheConfigurationAndTheInterstitialsReachTheManager()
      throws Exception {
    logIn();
    mFqlReply = "{\"data\": [" + ROW + "]}";

    // start returns a future of the run's result; success is read from it.
    assertTrue(task().start().get(10, TimeUnit.SECONDS).successful);

    // The recorded request shows the task queried user_nux_status.
    assertTrue(mRequest.contains("FROM user_nux_status"));
    List<FetchInterstitialResult> eligible =
        mInjector.getInstance(InterstitialManager.class).getEligibleInterstitials();
    assertEquals(1, eligible.size());
    FetchInterstitialResult tip = eligible.get(0);
    assertEquals("tip", tip.interstitialId);
    assertEquals("intro", ((InterstitialNUXFetchResult) tip.data).steps.get(0).name);
    assertEquals("v", ((InterstitialNUXFetchResult) tip.data).extraData.get("k"));
    assertEquals("app_start", tip.interstitialTriggers.get(0).action);
    // A successful run records a success time no earlier than its attempt time.
    assertTrue(mPrefs.getLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, 0)
        >= mPrefs.getLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_ATTEMPT_TIME, 0));
  }

  @Test
  public void theTaskWantsToRunOnlyWhenLoggedInAndNotSoonAfterAnAttemptOrASuccess() {
    ConfigurationBackgroundTask task = task();
    // Not logged in, so the task does not want to run, whatever the fetch times.
    assertFalse(task.wantsToBeRunNow());

    logIn();
    assertTrue(task.wantsToBeRunNow());
    long now = System.currentTimeMillis();
    // An attempt 14 minutes ago blocks a run and one 16 minutes ago does not; a success of 0 means
    // none was recorded.
    setFetchTimes(now - 14 * MINUTE, 0);
    assertFalse(task.wantsToBeRunNow());
    // A success 59 minutes ago blocks a run and one 61 minutes ago does not, so the cutoffs lie in
    // those gaps.
    setFetchTimes(now - 16 * MINUTE, now - 59 * MINUTE);
    assertFalse(task.wantsToBeRunNow());
    setFetchTimes(now - 16 * MINUTE, now - 61 * MINUTE);
    assertTrue(task.wantsToBeRunNow());
  }

  @Test
  public void aFailedFetchIsAnUnsuccessfulRunThatKeepsTheInterstitialsAndIsRetriedLater()
      throws Exception {
    logIn();
    mFqlReply = "{\"data\": [" + ROW + "]}";
    task().start().get(10, TimeUnit.SECONDS);
    // Zeroing the times lets the check after the failed run show that no new success time was
    // written.
    setFetchTimes(0, 0);
    mFqlReply = "{\"error\": {\"code\": 601, \"message\": \"bad query\"}}";

    assertFalse(task().start().get(10, TimeUnit.SECONDS).successful);

    // The interstitial from the earlier successful run is still eligible.
    assertEquals(1,
        mInjector.getInstance(InterstitialManager.class).getEligibleInterstitials().size());
    // The default of -1 tells an absent key from the 0 written above; 0 remains, so the failure
    // recorded no success.
    assertEquals(0, mPrefs.getLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, -1));
    // The failed run still blocks another run now, just as a recent attempt does in the test
    // above.
    assertFalse(task().wantsToBeRunNow());
  }
}

/*
 * Runs the app's experiment sync against a local API server. setUp points the app at the server by
 * a system property and gives it two experiments: "feed_test", with user 42 assigned to "big", and
 * "dock_test", with no assignment. Each test logs user 42 in, runs
 * SyncQuickExperimentBackgroundTask, and idles the main looper until QuickExperimentController
 * hands out the stored result. The tests cover stored groups, parameters and meta info, what a
 * later sync keeps and takes, deletion on logout, and exposure logging.
 */
package com.facebook.abtest.qe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.abtest.qe.QuickExperimentTestApp;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.framework.QuickExperimentController;
import com.facebook.abtest.qe.log.QuickExperimentLogger;
import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.abtest.qe.service.background.SyncQuickExperimentBackgroundTask;
import com.facebook.abtest.qe.utils.QuickExperimentUtil;
import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.login.AuthDataStoreLogoutHelper;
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
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class QuickExperimentSyncTest {
  private StubApiServer mServer;
  private FbInjector mInjector;

  @Before
  public void setUp() throws Exception {
    mServer = new StubApiServer();
    System.setProperty(LaunchablesAppServerConfig.API_SERVER, mServer.getAddress());
    mServer.addExperiment("feed_test",
        Map.of("control", Map.of("size", "10"), "big", Map.of("size", "20")), "control", 60000);
    mServer.addExperiment(
        "dock_test", Map.of("off", Map.of(), "on", Map.of("dock", "1")), "off", 0);
    // Only feed_test gets an assignment, so dock_test falls to its default group "off".
    mServer.assign("42", "feed_test", "big");
    mInjector = QuickExperimentTestApp.register(spec("feed_test"), spec("dock_test"));
  }

  @After
  public void tearDown() {
    mServer.stop();
    // Clearing the property keeps later tests from sending requests to the stopped server.
    System.clearProperty(LaunchablesAppServerConfig.API_SERVER);
  }

  private static QuickExperimentSpecification spec(String name) {
    // Long.MAX_VALUE keeps both experiments from expiring whatever the build age.
    return new QuickExperimentSpecification(name, Long.MAX_VALUE, null, Set.of());
  }

  private void logIn(boolean employee) {
    LoggedInUserSessionManager session = mInjector.getInstance(LoggedInUserSessionManager.class);
    // Both the credentials and the user carry id "42" and the token; without a logged-in user the
    // sync fails, as the second test checks first.
    session.saveFacebookCredentials(
        new FacebookCredentials("42", "token", 0, null, null, null, null));
    session.saveLoggedInUser(new UserBuilder()
        .setType(User.Type.FACEBOOK)
        .setId("42")
        .setName(new Name("Ann", "Lee", null))
        .setIsEmployee(employee)
        .setAuthToken("token")
        .build());
  }

  /** Runs the program's sync task and returns whether it succeeded. */
  private boolean sync() throws Exception {
    // start returns a future, which is awaited for up to ten seconds; a timeout throws
    // TimeoutException and fails the test.
    return mInjector.getInstance(SyncQuickExperimentBackgroundTask.class)
        .start().get(10, TimeUnit.SECONDS).successful;
  }

  /** What a client reads once the processes have read the database again. */
  private QuickExperimentInfo read(String experiment, Supplier<Boolean> until) throws Exception {
    // Polls until the condition holds or ten seconds pass, then reads either way. A timeout does
    // not fail here; it shows up as a failed assertion on stale data.
    long deadline = System.currentTimeMillis() + 10000;
    while (!until.get() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return mInjector.getInstance(QuickExperimentController.class).getExperimentInfo(experiment);
  }

  private QuickExperimentInfo info(String experiment) {
    return mInjector.getInstance(QuickExperimentController.class).getExperimentInfo(experiment);
  }

  @Test
  public void aSyncStoresTheUsersGroupsWithTheirParamsAndMetaInfoForClients() throws Exception {
    logIn(true);
    assertTrue(sync());

    // The wait is on dock_test, and feed_test is read once it is there.
    QuickExperimentInfo feed = read("feed_test", () -> info("dock_test") != null);
    assertEquals("big", feed.getGroup());
    assertTrue(feed.isInExperiment());
    // The "size" parameter of group "big" is the string "20", which getIntValue turns into 20; 0
    // would be the default if the key were missing.
    assertEquals(20, mInjector.getInstance(QuickExperimentUtil.class).getIntValue(feed, "size", 0));
    assertEquals(Set.of("control", "big"), Set.copyOf(feed.getMetaInfo().getGroups()));
    assertEquals("10", feed.getMetaInfo().getGroupConfigs().get("control").get("size"));
    assertEquals("control", feed.getMetaInfo().getDefaultGroup());
    QuickExperimentInfo dock = info("dock_test");
    assertEquals("off", dock.getGroup());
    // With no assignment, dock_test is in its default group "off" and not in the experiment.
    assertFalse(dock.isInExperiment());
  }

  @Test
  public void aLaterSyncKeepsWhatIsUnchangedTakesWhatChangedAndNeedsAUserButNoEmployee()
      throws Exception {
    // No user is logged in yet, so the sync reports failure.
    assertFalse(sync());

    logIn(false);
    assertTrue(sync());
    QuickExperimentInfo feed = read("feed_test", () -> info("dock_test") != null);
    // The user is not an employee, and after this sync the experiment has no meta info, unlike the
    // employee case in the first test.
    assertNull(feed.getMetaInfo());
    // The hash is kept to show later that an unchanged experiment keeps it.
    String hash = feed.getHash();

    mServer.assign("42", "dock_test", "on");
    assertTrue(sync());
    // The wait ends when dock_test is in its experiment, which shows the second sync has reached
    // clients.
    QuickExperimentInfo dock = read("dock_test", () -> info("dock_test").isInExperiment());
    assertEquals("on", dock.getGroup());
    assertEquals("1", dock.getParameterForKey("dock").get());
    // feed_test did not change on the server, so its hash and group stay the same.
    assertEquals(hash, info("feed_test").getHash());
    assertEquals("big", info("feed_test").getGroup());
  }

  @Test
  public void loggingOutDeletesTheUsersExperiments() throws Exception {
    logIn(true);
    assertTrue(sync());
    read("feed_test", () -> info("feed_test") != null);

    mInjector.getInstance(AuthDataStoreLogoutHelper.class).logout();

    // After logout the wait runs until feed_test is gone, and read then returns null.
    assertNull(read("feed_test", () -> info("feed_test") == null));
  }

  @Test
  public void anExposureInAnExperimentIsLoggedOncePerItsTtl() throws Exception {
    logIn(false);
    assertTrue(sync());
    read("feed_test", () -> info("dock_test") != null);
    QuickExperimentLogger logger = mInjector.getInstance(QuickExperimentLogger.class);

    // Three exposures are logged, but the server gets only one entry, formatted as
    // user:experiment:group. The repeat of feed_test and the exposure of dock_test, which is not
    // in its experiment, are not among what it receives.
    logger.logExposure(info("feed_test"));
    logger.logExposure(info("feed_test"));
    logger.logExposure(info("dock_test"));
    // The queue runs its operations in order, so the exposures are sent once this sync is done.
    assertTrue(sync());

    assertEquals(List.of("42:feed_test:big"), mServer.getExposures());
  }
}

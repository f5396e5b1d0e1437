/*
 * Sends analytics events through the app's sender to a local API server and checks what the server
 * receives. Each test first waits for shared preferences, saves credentials for user 42, and
 * points the app at the server by a system property. Afterwards the server is stopped and the
 * property cleared. loggerAt builds a DefaultAnalyticsLogger whose config has a chosen level but
 * otherwise uses the app's parts. eventsAtTheServer waits on the analytics thread before asking
 * the server. The tests cover level filtering and parameters, sampled events held until an
 * activity pauses, and the perf events made for markers.
 */
package com.facebook.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.analytics.client.AnalyticsEventSender;
import com.facebook.analytics.module.AnalyticsThreadExecutor;
import com.facebook.analytics.performance.DefaultPerformanceLogger;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.analytics.performance.PerformanceObserver;
import com.facebook.analytics.throttling.AnalyticsHighEventsRateReporter;
import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.common.process.ProcessUtil;
import com.facebook.common.time.Clock;
import com.facebook.common.time.MonotonicClock;
import com.facebook.home.LaunchablesAppServerConfig;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.stubs.server.StubApiServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {
  private final StubApiServer mServer;

  public AnalyticsLoggerTest() throws IOException {
    // JUnit makes a new instance for each test, so each test gets a server of its own.
    mServer = new StubApiServer();
  }

  private static FbInjector injector() {
    return FbInjector.get(RuntimeEnvironment.getApplication());
  }

  @Before
  public void logInAndPointTheAppAtTheServer() throws Exception {
    FbSharedPreferences prefs = injector().getInstance(FbSharedPreferences.class);
    long deadline = System.currentTimeMillis() + 10000;
    while (!prefs.isInitialized() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    injector().getInstance(LoggedInUserSessionManager.class).saveFacebookCredentials(
        new FacebookCredentials("42", "token", 0, null, null, null, null));
    System.setProperty(LaunchablesAppServerConfig.API_SERVER, mServer.getAddress());
  }

  @After
  public void stopTheServer() {
    mServer.stop();
    System.clearProperty(LaunchablesAppServerConfig.API_SERVER);
  }

  /** The app's logger as it would be with a config at the given level; the rest is the app's. */
  private static DefaultAnalyticsLogger loggerAt(final AnalyticsConfig.Level level) {
    DefaultAnalyticsLogger logger = new DefaultAnalyticsLogger(
        new AnalyticsConfig() {
          @Override
          public Level getAnalyticsLevel() {
            return level;
          }

          @Override
          public boolean isEmployeeAnalyticsEnabled() {
            return false;
          }

          @Override
          public boolean willEventBeLogged(String eventName, boolean coreEvent) {
            // CORE_AND_SAMPLED admits every event, CORE admits only core events, and any other
            // level admits none.
            return level == Level.CORE_AND_SAMPLED || (coreEvent && level == Level.CORE);
          }
        },
        injector().getInstance(AnalyticsEventSender.class),
        injector().getInstance(AnalyticsHighEventsRateReporter.class),
        injector().getInstance(ProcessUtil.class),
        injector().getInstance(Clock.class));
    logger.init();
    return logger;
  }

  /** The events the server has once the analytics thread has done what it was given. */
  private List<JsonNode> eventsAtTheServer() throws Exception {
    // Waits up to ten seconds for an empty task on the analytics executor; a timeout throws and
    // fails the test.
    injector().getInstance(ExecutorService.class, AnalyticsThreadExecutor.class)
        .submit(() -> { }).get(10, TimeUnit.SECONDS);
    return mServer.getLoggedEvents();
  }

  private static List<String> names(List<JsonNode> events) {
    List<String> names = new ArrayList<String>();
    for (JsonNode event : events) {
      // path yields an empty text when "extra" or "marker" is missing, so such an event reads as
      // "name:".
      names.add(event.get("name").asText() + ":" + event.path("extra").path("marker").asText());
    }
    return names;
  }

  @Test
  public void anEventReachesTheServerWithItsParamsOnlyAtALevelThatAdmitsIt() throws Exception {
    // Only "tap" may reach the server. The app's logger drops even a core event, and the CORE
    // logger drops a sampled one.
    AnalyticsLogger appLogger = injector().getInstance(AnalyticsLogger.class);
    appLogger.reportCoreEvent(new HoneyClientEvent("at_level_none"));
    DefaultAnalyticsLogger coreLogger = loggerAt(AnalyticsConfig.Level.CORE);
    coreLogger.reportEvent(new HoneyClientEvent("sampled_at_core"));

    coreLogger.reportCoreEvent(new HoneyClientEvent("tap")
        .setModule("launcher")
        .addParameter("item", "camera")
        .addParameter("page", 2));

    List<JsonNode> events = eventsAtTheServer();
    assertEquals(1, events.size());
    JsonNode tap = events.get(0);
    assertEquals("tap", tap.get("name").asText());
    assertEquals("launcher", tap.get("module").asText());
    assertEquals("camera", tap.get("extra").get("item").asText());
    assertEquals(2, tap.get("extra").get("page").asInt());
    // The time sent with the event must be positive.
    assertTrue(tap.get("time").asDouble() > 0);
  }

  @Test
  public void sampledEventsWaitUntilAnActivityPauses() throws Exception {
    DefaultAnalyticsLogger logger = loggerAt(AnalyticsConfig.Level.CORE_AND_SAMPLED);
    logger.reportEvent(new HoneyClientEvent("first"));
    logger.reportEvent(new HoneyClientEvent("second"));
    // Sampled events are held back, so the server has none yet; onPause then sends both, in the
    // order they were reported.
    assertEquals(0, eventsAtTheServer().size());

    logger.getActivityListener().onPause(null);

    assertEquals(List.of("first:", "second:"), names(eventsAtTheServer()));
  }

  @Test
  public void aStoppedMarkerReportsItsElapsedTimeAFailedOneAFailureAndANextOneItsCount()
      throws Exception {
    // After checking that the app binds DefaultPerformanceLogger, the test builds one over the
    // CORE_AND_SAMPLED logger, so the perf events are admitted.
    assertTrue(injector().getInstance(PerformanceLogger.class) instanceof DefaultPerformanceLogger);
    DefaultAnalyticsLogger logger = loggerAt(AnalyticsConfig.Level.CORE_AND_SAMPLED);
    PerformanceLogger performanceLogger = new DefaultPerformanceLogger(
        logger,
        injector().getSet(PerformanceObserver.class),
        injector().getInstance(ExecutorService.class, AnalyticsThreadExecutor.class),
        injector().getInstance(Clock.class),
        injector().getInstance(MonotonicClock.class));

    // "load" runs from 1000 to 1450, so CLIENT_TTI reports 450. "save" runs from 2000 to a failure
    // at 2100, so CLIENT_FAIL reports 100. markNext on "scroll" reports a VALUE of 1.
    performanceLogger.markStart("load", 1000L);
    performanceLogger.markStop("load", null, 1450L);
    performanceLogger.markStart("save", 2000L);
    performanceLogger.markFail("save", null, 2100L);
    performanceLogger.markStart("scroll", 3000L);
    performanceLogger.markNext("scroll");
    // The marks are made on the analytics thread; the perf events then wait to be sent.
    eventsAtTheServer();
    logger.getActivityListener().onPause(null);

    List<JsonNode> events = eventsAtTheServer();
    // Each marker yields START and then its ending event; a stop adds CLIENT_TTI after STOP, and a
    // failure adds CLIENT_FAIL after FAILURE.
    assertEquals(
        List.of("perf:START", "perf:STOP", "perf:CLIENT_TTI",
            "perf:START", "perf:FAILURE", "perf:CLIENT_FAIL", "perf:START", "perf:VALUE"),
        names(events));
    assertEquals("load", events.get(2).get("module").asText());
    assertEquals(450, events.get(2).get("extra").get("value").asInt());
    assertEquals("save", events.get(4).get("module").asText());
    assertEquals(100, events.get(5).get("extra").get("value").asInt());
    assertEquals(1, events.get(7).get("extra").get("value").asInt());
  }
}

/*
 * Checks the click proxy on a small view tree built by hand. setUp maps the tree and builds the
 * proxy over an event log whose logger keeps each event in mEvents. The checks install the proxy
 * on the button, click it, and compare the listener's click count and the logged events. One check
 * installs, uninstalls and reinstalls.
 */
package com.facebook.analytics.useractions;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyAnalyticsEvent;
import com.facebook.analytics.useractions.filters.OnClickProxyEventListener;
import com.facebook.analytics.useractions.utils.ListenerGetter;
import com.facebook.analytics.useractions.utils.UserActionEventLog;
import com.facebook.analytics.useractions.utils.ViewHierarchyMap;
import com.facebook.common.time.MonotonicClock;
import com.facebook.inject.FbInjector;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapLoggingTest {
  private final List<HoneyAnalyticsEvent> mEvents = new ArrayList<HoneyAnalyticsEvent>();
  /**
   * Counts calls to the button's own listener, so a check can show the proxy still runs it.
   */
  private int mClicks;
  private Button mButton;
  private OnClickProxyEventListener mProxy;

  /**
   * A root (id 7) holding a view and a frame that holds the button, so the button's path is 7/1/0.
   * Nothing in the app installs the proxy, so it is built here as a caller would, with the app's
   * clock and a logger that keeps what it is given.
   */
  @Before
  public void setUp() {
    Application app = RuntimeEnvironment.getApplication();
    // Path segments are the root's id followed by child indexes: the frame is child 1 of the root
    // and the button is child 0 of the frame, giving 7/1/0.
    LinearLayout root = new LinearLayout(app);
    root.setId(7);
    root.addView(new View(app));
    FrameLayout frame = new FrameLayout(app);
    root.addView(frame);
    mButton = new Button(app);
    frame.addView(mButton);
    mButton.setOnClickListener(v -> mClicks++);

    ViewHierarchyMap map = new ViewHierarchyMap();
    // The map is built once here, so views added later would not be in it.
    map.map(root);
    AnalyticsLogger logger = new AnalyticsLogger() {
      @Override
      public void reportEvent(HoneyAnalyticsEvent event) {
        mEvents.add(event);
      }

      @Override
      public void reportCoreEvent(HoneyAnalyticsEvent event) {
        mEvents.add(event);
      }
    };
    UserActionEventLog log = new UserActionEventLog(logger,
        FbInjector.get(app).getInstance(MonotonicClock.class), new SecureRandom());
    mProxy = new OnClickProxyEventListener(log, new ListenerGetter(), map);
  }

  @Test
  public void aClickOnAnInstalledViewRunsItsListenerAndLogsAButtonClickWithTheViewPath() {
    // Installing wraps the listener already set on the button, so one click both counts and logs.
    mProxy.install(mButton);
    mButton.performClick();

    // The wrapped listener ran exactly once.
    assertEquals(1, mClicks);
    assertEquals(1, mEvents.size());
    JsonNode event = mEvents.get(0).toJson();
    assertEquals("BUTTON_CLICK", event.get("name").asText());
    assertEquals("7/1/0", event.get("extra").get("view_path").asText());
  }

  @Test
  public void uninstallAllGivesTheListenerBackAndALaterInstallWrapsItAgain() {
    mProxy.install(mButton);
    // After uninstallAll the button has its own listener back: the click counts but logs nothing.
    mProxy.uninstallAll();
    mButton.performClick();
    assertEquals(1, mClicks);
    assertEquals(0, mEvents.size());

    // A fresh install wraps the listener again, and only the second click is logged.
    mProxy.install(mButton);
    mButton.performClick();
    assertEquals(2, mClicks);
    assertEquals(1, mEvents.size());
  }
}

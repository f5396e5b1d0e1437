/*
 * Robolectric tests of how RadioPowerManager releases delayed runnables. On a mobile network a
 * runnable is held until an HTTP request goes out through the app's flow observers or until the
 * earliest deadline passes, and on Wi-Fi it runs at once. Each test sets the active network
 * through the ConnectivityManager shadow and takes the manager from the app's injector. It then
 * moves the main looper's clock with idleFor and reads the order of runs from mRuns.
 */
package com.facebook.powermanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.http.observer.FbHttpFlowObserver;
import com.facebook.http.observer.FbHttpFlowObserverFactory;
import com.facebook.inject.FbInjector;

import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioPowerManagerTest {

  private final Context mContext = RuntimeEnvironment.getApplication();
  private final FbInjector mInjector = FbInjector.get(mContext);
  /**
   * Names of the runnables in the order they ran; each runnable made by run(name) appends its name
   * here.
   */
  private final List<String> mRuns = new ArrayList<String>();

  @Test
  public void heldRunnableRunsOnceAnHttpRequestGoesOut() {
    setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
    RadioPowerManager radioPowerManager = mInjector.getInstance(RadioPowerManager.class);
    // The deadline is 60000 ms, and only 1000 ms pass before the request, so the deadline cannot
    // be what runs "a" below.
    radioPowerManager.sendDelayedRunnable(run("a"), 60000);
    idleFor(1000);
    assertEquals(List.of(), mRuns);

    // Every request of the app's http clients goes through the observers of this set; a factory
    // gives null to skip one.
    HttpRequest request = new BasicHttpRequest("GET", "http://127.0.0.1/");
    HttpContext context = new BasicHttpContext();
    // Each non-null observer gets beginRequest and then preRequestSend, as a client would before
    // sending; after these calls the held runnable runs without the clock moving.
    for (FbHttpFlowObserverFactory factory : mInjector.getSet(FbHttpFlowObserverFactory.class)) {
      FbHttpFlowObserver observer = factory.get();
      if (observer != null) {
        observer.beginRequest(request, context);
        observer.preRequestSend(request, context);
      }
    }
    // idleFor(0) runs only the tasks already due and leaves the clock where it is.
    idleFor(0);
    assertEquals(List.of("a"), mRuns);
  }

  @Test
  public void heldRunnablesRunAtTheEarliestDeadlineInDeadlineOrderAndOnWifiAtOnce() {
    setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
    RadioPowerManager radioPowerManager = mInjector.getInstance(RadioPowerManager.class);
    // Given no deadline, this runnable only runs when the others are released.
    radioPowerManager.sendDelayedRunnable(run("no deadline"));
    radioPowerManager.sendDelayedRunnable(run("late"), 20000);
    radioPowerManager.sendDelayedRunnable(run("early"), 10000);
    // At 9999 ms the earliest deadline, 10000, has not been reached, so nothing runs.
    idleFor(9999);
    assertEquals(List.of(), mRuns);
    // At 10000 ms all three run together, even though "late" still has 10 s to go: first by
    // deadline, then the one without a deadline.
    idleFor(1);
    assertEquals(List.of("early", "late", "no deadline"), mRuns);

    // Once Wi-Fi is the active network, a runnable with a 20000 ms deadline runs with no clock
    // advance at all.
    setActiveNetwork(ConnectivityManager.TYPE_WIFI);
    radioPowerManager.sendDelayedRunnable(run("wifi"), 20000);
    idleFor(0);
    assertEquals(List.of("early", "late", "no deadline", "wifi"), mRuns);
  }

  private Runnable run(final String name) {
    return new Runnable() {
      @Override
      public void run() {
        mRuns.add(name);
      }
    };
  }

  private void setActiveNetwork(int type) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
  }

  /**
   * Moves the shadowed main looper's clock forward by ms and runs each posted task that comes due
   * on the way.
   */
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }
}

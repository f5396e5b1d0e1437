/*
 * Drives AppStateManager through Robolectric activity lifecycles and records the USER_ENTERED_APP
 * and USER_LEFT_APP local broadcasts it sends. An entry is broadcast once the main looper has run
 * after an activity is set up. A leave is broadcast only after a pause has lasted longer than
 * BACKGROUND_DETECTION_TOLERANCE_MS. A resume within that window yields neither a leave nor a new
 * entry. Each test idles the main looper's shadow, which both runs posted work and moves its clock
 * forward.
 */
package com.facebook.common.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.base.activity.FbFragmentActivity;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStateManagerTest {

  /**
   * An empty FbFragmentActivity, so the only lifecycle behaviour under test is what the base class
   * does.
   */
  public static class PlainActivity extends FbFragmentActivity {
  }

  /**
   * Registers one receiver for both actions on the injector's LocalBroadcastManager and returns
   * the list it appends to, so the list keeps growing as broadcasts arrive. It must be called
   * before any activity is set up, or the first entry would be missed.
   */
  private static List<String> recordEntriesAndLeaves(FbInjector injector) {
    final List<String> actions = new ArrayList<String>();
    IntentFilter filter = new IntentFilter(AppStateManager.USER_ENTERED_APP);
    filter.addAction(AppStateManager.USER_LEFT_APP);
    injector.getInstance(LocalBroadcastManager.class).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        actions.add(intent.getAction());
      }
    }, filter);
    return actions;
  }

  @Test
  public void enteringAndLeavingAnActivityChangesTheStateAndIsBroadcast() {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    AppStateManager appStateManager = injector.getInstance(AppStateManager.class);
    List<String> actions = recordEntriesAndLeaves(injector);

    ActivityController<PlainActivity> activity =
        Robolectric.buildActivity(PlainActivity.class).setup();
    // Local broadcasts reach the receiver only when the main looper runs, so the list is read
    // after idling.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(AppStateManager.USER_ENTERED_APP), actions);
    assertTrue(appStateManager.isUserInApp());
    assertFalse(appStateManager.isAppBackgrounded());

    activity.pause();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(appStateManager.isAppBackgrounded());
    // Just after a pause the app is not yet backgrounded and no leave has been sent.
    assertEquals(1, actions.size());

    // USER_LEFT_APP waits out the background detection tolerance after the pause.
    shadowOf(Looper.getMainLooper())
        .idleFor(Duration.ofMillis(AppStateManager.BACKGROUND_DETECTION_TOLERANCE_MS + 1));
    assertEquals(
        Arrays.asList(AppStateManager.USER_ENTERED_APP, AppStateManager.USER_LEFT_APP),
        actions);
    // Once the tolerance has passed, the leave is sent and both flags change together.
    assertTrue(appStateManager.isAppBackgrounded());
    assertFalse(appStateManager.isUserInApp());
  }

  @Test
  public void aReturnWithinTheToleranceIsNoLeaveAndReentry() {
    FbInjector injector = FbInjector.get(RuntimeEnvironment.getApplication());
    AppStateManager appStateManager = injector.getInstance(AppStateManager.class);
    List<String> actions = recordEntriesAndLeaves(injector);
    ActivityController<PlainActivity> first =
        Robolectric.buildActivity(PlainActivity.class).setup();

    // Switching to a second activity: the pause of the first starts the idle timer and the
    // resume of the second cancels it.
    first.pause();
    Robolectric.buildActivity(PlainActivity.class).setup().pause();
    // These 3000 ms pass while both activities are paused; the test relies on this being shorter
    // than the tolerance, or a leave would be recorded here.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    // The resume comes before the tolerance has run out, so the pending leave is dropped.
    first.resume();
    // Idling twice the tolerance shows the leave was dropped, not just delayed.
    shadowOf(Looper.getMainLooper())
        .idleFor(Duration.ofMillis(AppStateManager.BACKGROUND_DETECTION_TOLERANCE_MS * 2));
    assertEquals(Arrays.asList(AppStateManager.USER_ENTERED_APP), actions);
    assertTrue(appStateManager.isUserInApp());
    assertFalse(appStateManager.isAppBackgrounded());

    // After a real leave, coming back is a new entry.
    first.pause();
    shadowOf(Looper.getMainLooper())
        .idleFor(Duration.ofMillis(AppStateManager.BACKGROUND_DETECTION_TOLERANCE_MS + 1));
    // This resume comes after a leave was sent, so it counts as a new entry.
    first.resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(
        Arrays.asList(
            AppStateManager.USER_ENTERED_APP,
            AppStateManager.USER_LEFT_APP,
            AppStateManager.USER_ENTERED_APP),
        actions);
  }
}

/*
 * Drives the navigation and launchables state machines of DashStateMachineManager with events and
 * asserts the current state after each one. The first test takes the manager from the
 * application's injector. The second builds a manager of its own and attaches a listener to its
 * navigation machine. It checks that a sub-state can send an event somewhere other than its parent
 * does, or refuse it outright. It also checks that the listener records one from>to entry for each
 * move and nothing for a refused event.
 */
package com.facebook.dash.statemachine;

import static com.facebook.dash.statemachine.DashStateMachineManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.facebook.inject.FbInjector;
import com.facebook.statemachine.StateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashStateMachineManagerTest {

  /**
   * Each call looks the manager up again through the application's injector.
   */
  private static DashStateMachineManager manager() {
    return FbInjector.get(RuntimeEnvironment.getApplication())
        .getInstance(DashStateMachineManager.class);
  }

  @Test
  public void theNavigationMachineMovesBetweenModesOnEvents() {
    StateMachine navigation = manager().getNavigationStateMachine();
    // Before any event, the navigation machine is in APPLICATION_PAUSED.
    assertSame(APPLICATION_PAUSED, navigation.getCurrentState());
    navigation.sendEvent(RESUME_APPLICATION);
    assertSame(CHROME_MODE, navigation.getCurrentState());
    navigation.sendEvent(SINGLE_TAP);
    assertSame(FEED_MODE, navigation.getCurrentState());
    navigation.sendEvent(TAP_UFI_BUTTON);
    assertSame(UFI_MODE, navigation.getCurrentState());
    navigation.sendEvent(PRESS_BACK);
    assertSame(FEED_MODE, navigation.getCurrentState());
    // Inherited from APPLICATION_RESUMED.
    navigation.sendEvent(PAUSE_APPLICATION);
    assertSame(APPLICATION_PAUSED, navigation.getCurrentState());

    // Only the state after the swipe is checked; the launchables machine's starting state is not
    // asserted.
    StateMachine launchables = manager().getLaunchablesStateMachine();
    launchables.sendEvent(SWIPE_TO_APP_DRAWER);
    assertSame(DISPLAYING_APP_DRAWER, launchables.getCurrentState());
  }

  @Test
  public void aSubStateOverridesOrBlocksItsParentAndListenersHearOnlyMoves() {
    // Built with new instead of taken from the injector, so no other code holds or has moved this
    // machine.
    StateMachine navigation = new DashStateMachineManager().getNavigationStateMachine();
    List<String> moves = new ArrayList<String>();
    // Each move is recorded as from>to using the states' string forms, which are the lowercase
    // names in the expected list below.
    navigation.addListener((from, event, to) -> moves.add(from + ">" + to));
    navigation.sendEvent(RESUME_APPLICATION);
    navigation.sendEvent(SINGLE_TAP);
    navigation.sendEvent(PRESS_HOME);
    // LAUNCHABLES_MODE_FROM_FEED maps PRESS_BACK to FEED_MODE over its parent's CHROME_MODE.
    navigation.sendEvent(PRESS_BACK);
    assertSame(FEED_MODE, navigation.getCurrentState());
    navigation.sendEvent(TAP_UFI_BUTTON);
    // UFI_MODE blocks the SINGLE_TAP its parent FEED_MODE maps.
    assertFalse(navigation.sendEvent(SINGLE_TAP));
    assertSame(UFI_MODE, navigation.getCurrentState());
    navigation.sendEvent(PRESS_BACK);
    navigation.sendEvent(PRESS_HOME);
    // From launchables_from_feed, pausing leads to paused_from_launchables, as the eighth recorded
    // move shows.
    navigation.sendEvent(PAUSE_APPLICATION);
    // PAUSED_FROM_LAUNCHABLES resumes to launchables, not to its parent's CHROME_MODE.
    navigation.sendEvent(RESUME_APPLICATION);
    // LAUNCHABLES_MODE shows up as launchables_mode in the listener's list.
    assertSame(LAUNCHABLES_MODE, navigation.getCurrentState());
    // There are eleven events and nine moves. The refused SINGLE_TAP adds no entry, and each
    // PRESS_HOME from feed_mode lands in launchables_from_feed.
    assertEquals(List.of(
        "application_paused>chrome_mode",
        "chrome_mode>feed_mode",
        "feed_mode>launchables_from_feed",
        "launchables_from_feed>feed_mode",
        "feed_mode>ufi_mode",
        "ufi_mode>feed_mode",
        "feed_mode>launchables_from_feed",
        "launchables_from_feed>paused_from_launchables",
        "paused_from_launchables>launchables_mode"), moves);
  }
}

/*
 * Builds four separate state machines for the Dash UI (navigation, notifications, out-of-data and
 * launchables) from static State and StateEvent constants, and returns each one through a getter.
 * The constructor creates each machine and then runs its configure method. That method sets the
 * initial state, registers transitions directly on the static State objects, and attaches a debug
 * listener. The navigation states form a tree through createSubState, and transitions are declared
 * both on parents such as APPLICATION_RESUMED and on leaves. Callers drive the machines by sending
 * the event constants declared here.
 */
package com.facebook.dash.statemachine;

import com.facebook.statemachine.DebugStateMachineListener;
import com.facebook.statemachine.State;
import com.facebook.statemachine.StateEvent;
import com.facebook.statemachine.StateMachine;

import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

@NotThreadSafe
public class DashStateMachineManager {
  
  /**
   * These are the two roots of the navigation machine, and every other navigation state hangs
   * below one of them. For example, CLOCK_DISPLAYED is under CHROME_MODE, which is under
   * APPLICATION_RESUMED.
   */
  public static final State APPLICATION_PAUSED = new State("application_paused");
  public static final State APPLICATION_RESUMED = new State("application_resumed");
  /**
   * Static fields initialize in textual order, so each parent must be declared above the
   * sub-states created from it. Moving a parent below its child would be an illegal forward
   * reference and would not compile.
   */
  public static final State APPLICATION_PAUSED_SCREEN_OFF = 
      APPLICATION_PAUSED.createSubState("application_paused_screen_off");
  public static final State APPLICATION_RESUMED_SCREEN_OFF = 
      APPLICATION_RESUMED.createSubState("application_resumed_screen_off");
  public static final State CHROME_MODE = 
      APPLICATION_RESUMED.createSubState("chrome_mode");
  public static final State CLOCK_DISPLAYED = CHROME_MODE.createSubState("clock_displayed");
  public static final State LONG_PRESSING_CHROME_MODE = CHROME_MODE.createSubState("long_pressing_chrome_mode");
  public static final State BAUBLE_EXPANDED = CHROME_MODE.createSubState("bauble_expanded");
  public static final State DRAGGING_STORY_CHROME_MODE = CHROME_MODE.createSubState("dragging_story_chrome_mode");
  public static final State FEED_MODE = 
      APPLICATION_RESUMED.createSubState("feed_mode");
  public static final State LONG_PRESSING_FEED_MODE = FEED_MODE.createSubState("long_pressing_feed_mode");
  public static final State DRAGGING_STORY_FEED_MODE = FEED_MODE.createSubState("dragging_story_feed_mode");
  public static final State UFI_MODE = FEED_MODE.createSubState("ufi_mode");
  public static final State LAUNCHABLES_MODE = 
      APPLICATION_RESUMED.createSubState("launchables_mode");
  /**
   * Kept apart from APPLICATION_PAUSED so that RESUME_APPLICATION leads back to LAUNCHABLES_MODE
   * rather than to CHROME_MODE.
   */
  public static final State PAUSED_FROM_LAUNCHABLES = APPLICATION_PAUSED.createSubState("paused_from_launchables");
  public static final State LAUNCHABLES_MODE_FROM_FEED =
      LAUNCHABLES_MODE.createSubState("launchables_from_feed");
  public static final State LAUNCHABLES_MODE_FROM_CHROME =
      LAUNCHABLES_MODE.createSubState("launchables_from_chrome");
  /**
   * Chat-head states come in threes for each mode (chrome, feed, UFI, launchables): dragging from
   * the mode, open from the mode, and dragging while open. A separate state per origin lets
   * closing or finishing a drag return to the exact place it started.
   */
  public static final State DRAGGING_CHAT_HEAD_CHROME_MODE = CHROME_MODE.createSubState("dragging_chat_head_chrome_mode");
  public  static final State CHAT_HEAD_OPEN_FROM_CHROME_MODE = CHROME_MODE.createSubState("chat_head_open_from_chrome_mode");
  public static final State DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_CHROME_MODE = CHAT_HEAD_OPEN_FROM_CHROME_MODE.createSubState("dragging_chat_head_from_chat_head_open_from_chrome_mode");
  public static final State DRAGGING_CHAT_HEAD_FEED_MODE = FEED_MODE.createSubState("dragging_chat_head_feed_mode");
  public  static final State CHAT_HEAD_OPEN_FROM_FEED_MODE = FEED_MODE.createSubState("chat_head_open_from_feed_mode");
  public static final State DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_FEED_MODE = CHAT_HEAD_OPEN_FROM_FEED_MODE.createSubState("dragging_chat_head_from_chat_head_open_from_feed_mode");
  public static final State DRAGGING_CHAT_HEAD_UFI_MODE = UFI_MODE.createSubState("dragging_chat_head_ufi_mode");
  public  static final State CHAT_HEAD_OPEN_FROM_UFI_MODE = UFI_MODE.createSubState("chat_head_open_from_ufi_mode");
  public static final State DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_UFI_MODE = CHAT_HEAD_OPEN_FROM_UFI_MODE.createSubState("draging_chat_head_from_chat_head_open_from_ufi_mode");
  public static final State DRAGGING_CHAT_HEAD_LAUNCHABLES_MODE = LAUNCHABLES_MODE.createSubState("dragging_chat_head_launchables_mode");
  public static final State CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE = LAUNCHABLES_MODE.createSubState("chat_head_open_from_launchables_mode");
  public static final State DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE = CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE.createSubState("dragging_chat_head_from_chat_head_open_from_launchables_mode");
  /**
   * Events are plain named tokens; where each one leads is set only by the transitions registered
   * in the configure methods.
   */
  public static final StateEvent FINISH_DRAGGING_CHAT_HEAD = new StateEvent("finish_dragging_chat_head");
  public static final StateEvent START_DRAGGING_CHAT_HEAD = new StateEvent("start_dragging_chat_head");
  public static final StateEvent CLOCK_TIMEOUT = new StateEvent("clock_timeout");
  public static final StateEvent DASH_ACTIVITY_CREATED = new StateEvent("dash_activity_created");
  public static final StateEvent DASH_LOGIN_ACTIVITY_CREATED = new StateEvent("dash_login_activity_created");
  public static final StateEvent DASH_INTERACTION = new StateEvent("dash_interaction");
  public static final StateEvent DRAG_STORY = new StateEvent("dragging_story");
  public static final StateEvent END_DRAG_STORY = new StateEvent("end_dragging_story");
  /** End long press on FeedList or ChromeFragment */
  public static final StateEvent END_LONG_PRESS = new StateEvent("end_long_press");
  public static final StateEvent OPEN_CHAT_HEAD = new StateEvent("open_chat_head");
  public static final StateEvent CLOSE_CHAT_HEAD = new StateEvent("close_chat_head");

  public static final StateEvent PAUSE_APPLICATION = new StateEvent("pause_application");
  public static final StateEvent PRESS_BACK = new StateEvent("back_press");
  public static final StateEvent  PRESS_HOME = new StateEvent("home_press");
  /* Start long press on notification bauble*/
  public static final StateEvent PRESS_BAUBLE = new StateEvent("press_bauble");
  /* End of long press on notification bauble*/
  public static final StateEvent RELEASE_BAUBLE = new StateEvent("release_bauble");
  public static final StateEvent RESUME_APPLICATION = new StateEvent("resume_from_background");
  public static final StateEvent SELECT_LAUNCHABLES = new StateEvent("select_launchables");
  public static final StateEvent SINGLE_TAP = new StateEvent("single_tap");
  public static final StateEvent SINGLE_TAP_OUTSIDE_LAUNCHABLES =
      new StateEvent("single_tap_outside_launchables");
  /** Start long press on FeedList or ChromeFragment */
  public static final StateEvent START_LONG_PRESS = new StateEvent("start_long_press");
  public static final StateEvent SWIPE_DOWN_LAUNCHABLES = new StateEvent("swipe_down_launchables");
  public static final StateEvent SWIPE_DOWN_NOTIFICATIONS = new StateEvent("swipe_down_notifications");
  public static final StateEvent SWIPE_DOWN_UFI = new StateEvent("swipe_down_ufi");
  public static final StateEvent TAP_UFI_BUTTON = new StateEvent("tap_ufi_button");
  public static final StateEvent TAP_OUTSIDE_OF_UFI = new StateEvent("tap_outside_of_ufi");
  public static final StateEvent TURN_SCREEN_OFF = new StateEvent("screen_turned_off");
  public static final StateEvent TURN_SCREEN_ON = new StateEvent("screen_turned_on");
  public static final StateEvent USER_SWIPE_TO_SELECT_NEW_STORY =
      new StateEvent("user_swipe_to_select_new_story");
  public static final StateEvent DONE_ANIMATING_CARD_STACK_IN =
      new StateEvent("done_animating_card_stack_in");

  /**
   * These states and events belong to the notifications machine, which is separate from navigation
   * and has just these two states.
   */
  public static final State NOTIFICATIONS_PRESENT = new State("notifications_present");
  public static final State NOTIFICATIONS_ABSENT = new State("notifications_absent");
  public static final StateEvent DISMISS_LAST_NOTIFICATION =
      new StateEvent("dismiss_last_notification");
  public static final StateEvent ADD_NOTIFICATIONS =
      new StateEvent("add_notifications");

  /**
   * These states and events belong to the out-of-data machine, which toggles between its two
   * states on the quota events.
   */
  public static final State NORMAL_MODE = new State("normal");
  public static final State OUT_OF_DATA_MODE = new State("out_of_data");
  public static final StateEvent EXCEED_DATA_QUOTA = new StateEvent("exceed_data_quota");
  public static final StateEvent REPLENISH_DATA_QUOTA = new StateEvent("replenish_data_quota");

  /**
   * These belong to the launchables machine; DISPLAYING_SHORTCUT_PAGE is a sub-state of
   * DISPLAYING_SHORTCUTS.
   */
  public static final State DISPLAYING_APP_DRAWER = new State("displaying_app_drawer");
  public static final State DISPLAYING_SHORTCUTS = new State("displaying_shortcuts");
  public static final State DISPLAYING_SHORTCUT_PAGE =
      DISPLAYING_SHORTCUTS.createSubState("displaying_shortcut_page");
  public static final StateEvent SWIPE_TO_APP_DRAWER = new StateEvent("swipe_to_app_drawer");
  public static final StateEvent SWIPE_TO_SHORTCUT_PAGE = new StateEvent("swipe_to_shortcut_page");

  /**
   * This is a compile-time constant. While it is true, every configure method attaches a
   * DebugStateMachineListener named after its machine; setting it to false drops all four
   * listeners.
   */
  private static final boolean ENABLE_DEBUG_LOGGING = true;

  /**
   * Each machine is created once in the constructor and returned by reference from its getter, so
   * every caller shares the same instance and its current state.
   */
  private final StateMachine mNavigationStateMachine;
  private final StateMachine mNotificationsStateMachine;
  private final StateMachine mOutOfDataStateMachine;
  private final StateMachine mLaunchablesStateMachine;

  /**
   * Each field must be assigned before its configure method runs, because that method dereferences
   * the field. Swapping a pair of lines would throw a NullPointerException.
   */
  @Inject
  public DashStateMachineManager() {
    mNavigationStateMachine = new StateMachine();
    configureNavigationStateMachine();

    mNotificationsStateMachine = new StateMachine();
    configureNotificationsStateMachine();

    mOutOfDataStateMachine = new StateMachine();
    configureOutOfDataStateMachine();

    mLaunchablesStateMachine = new StateMachine();
    configureLaunchablesStateMachine();
  }

  public StateMachine getNavigationStateMachine() {
    return mNavigationStateMachine;
  }

  public StateMachine getNotificationsStateMachine() {
    return mNotificationsStateMachine;
  }

  public StateMachine getOutOfDataStateMachine() {
    return mOutOfDataStateMachine;
  }

  public StateMachine getLaunchablesStateMachine() {
    return mLaunchablesStateMachine;
  }

  /**
   * The machine starts in APPLICATION_PAUSED. Example trace: RESUME_APPLICATION gives CHROME_MODE,
   * SINGLE_TAP gives FEED_MODE, PRESS_HOME gives LAUNCHABLES_MODE_FROM_FEED, and PRESS_BACK
   * returns to FEED_MODE.
   */
  private void configureNavigationStateMachine() {
    mNavigationStateMachine.setInitialState(APPLICATION_PAUSED);

    // Screen-off trace: from APPLICATION_PAUSED, TURN_SCREEN_OFF gives
    // APPLICATION_PAUSED_SCREEN_OFF, RESUME_APPLICATION gives APPLICATION_RESUMED_SCREEN_OFF, and
    // TURN_SCREEN_ON gives CLOCK_DISPLAYED. Either CLOCK_TIMEOUT or DASH_INTERACTION then leads to
    // CHROME_MODE.
    APPLICATION_PAUSED.addTransition(TURN_SCREEN_OFF, APPLICATION_PAUSED_SCREEN_OFF);
    APPLICATION_PAUSED.addTransition(RESUME_APPLICATION, CHROME_MODE);
    APPLICATION_PAUSED_SCREEN_OFF.addTransition(TURN_SCREEN_ON, APPLICATION_PAUSED);
    APPLICATION_PAUSED_SCREEN_OFF.addTransition(RESUME_APPLICATION, APPLICATION_RESUMED_SCREEN_OFF);
    PAUSED_FROM_LAUNCHABLES.addTransition(RESUME_APPLICATION, LAUNCHABLES_MODE);
    // These are registered once on the parent APPLICATION_RESUMED rather than on each mode.
    // LAUNCHABLES_MODE additionally registers its own PAUSE_APPLICATION target,
    // PAUSED_FROM_LAUNCHABLES.
    APPLICATION_RESUMED.addTransition(TURN_SCREEN_OFF, APPLICATION_RESUMED_SCREEN_OFF);
    APPLICATION_RESUMED.addTransition(PAUSE_APPLICATION, APPLICATION_PAUSED);
    APPLICATION_RESUMED_SCREEN_OFF.addTransition(PAUSE_APPLICATION,
        APPLICATION_PAUSED_SCREEN_OFF);
    APPLICATION_RESUMED_SCREEN_OFF.addTransition(TURN_SCREEN_ON, CLOCK_DISPLAYED);

    // Three different events lead from CHROME_MODE to FEED_MODE. PRESS_HOME goes to the
    // _FROM_CHROME launchables sub-state, so the origin is recorded in the state itself.
    CHROME_MODE.addTransition(PRESS_HOME, LAUNCHABLES_MODE_FROM_CHROME);
    CHROME_MODE.addTransition(SINGLE_TAP, FEED_MODE);
    CHROME_MODE.addTransition(USER_SWIPE_TO_SELECT_NEW_STORY, FEED_MODE);
    CHROME_MODE.addTransition(SWIPE_DOWN_NOTIFICATIONS, FEED_MODE);
    CHROME_MODE.addTransition(DRAG_STORY, DRAGGING_STORY_CHROME_MODE);
    CHROME_MODE.addTransition(START_LONG_PRESS, LONG_PRESSING_CHROME_MODE);
    CHROME_MODE.addTransition(PRESS_BAUBLE, BAUBLE_EXPANDED);

    // Long press, bauble and story drag each enter a sub-state of CHROME_MODE, and their ending
    // event returns to CHROME_MODE. From BAUBLE_EXPANDED, SELECT_LAUNCHABLES goes on to
    // launchables instead of back.
    LONG_PRESSING_CHROME_MODE.addTransition(END_LONG_PRESS, CHROME_MODE);

    BAUBLE_EXPANDED.addTransition(RELEASE_BAUBLE, CHROME_MODE);
    BAUBLE_EXPANDED.addTransition(SELECT_LAUNCHABLES, LAUNCHABLES_MODE_FROM_CHROME);
    CLOCK_DISPLAYED.addTransition(DASH_INTERACTION, CHROME_MODE);
    CLOCK_DISPLAYED.addTransition(CLOCK_TIMEOUT, CHROME_MODE);

    DRAGGING_STORY_CHROME_MODE.addTransition(END_DRAG_STORY, CHROME_MODE);
    // A chrome-mode story drag that selects a new story turns into the feed-mode drag. The
    // following END_DRAG_STORY then lands in FEED_MODE, not CHROME_MODE.
    DRAGGING_STORY_CHROME_MODE.addTransition(USER_SWIPE_TO_SELECT_NEW_STORY,
        DRAGGING_STORY_FEED_MODE);

    // Both SINGLE_TAP and PRESS_BACK take feed mode back to CHROME_MODE, so SINGLE_TAP toggles
    // between the two modes.
    FEED_MODE.addTransition(SINGLE_TAP, CHROME_MODE);
    FEED_MODE.addTransition(PRESS_BACK, CHROME_MODE);
    FEED_MODE.addTransition(PRESS_HOME, LAUNCHABLES_MODE_FROM_FEED);
    FEED_MODE.addTransition(DRAG_STORY, DRAGGING_STORY_FEED_MODE);
    FEED_MODE.addTransition(TAP_UFI_BUTTON, UFI_MODE);
    FEED_MODE.addTransition(START_LONG_PRESS, LONG_PRESSING_FEED_MODE);

    DRAGGING_STORY_FEED_MODE.addTransition(END_DRAG_STORY, FEED_MODE);

    LONG_PRESSING_FEED_MODE.addTransition(END_LONG_PRESS, FEED_MODE);

    UFI_MODE.addTransition(TAP_OUTSIDE_OF_UFI, FEED_MODE);
    UFI_MODE.addTransition(SWIPE_DOWN_UFI, FEED_MODE);
    UFI_MODE.addTransition(PRESS_BACK, FEED_MODE);
    // These three events are passed to blockEvent on UFI_MODE. SINGLE_TAP and DRAG_STORY also have
    // transitions registered on FEED_MODE, the parent of UFI_MODE.
    UFI_MODE.blockEvent(SINGLE_TAP);
    UFI_MODE.blockEvent(DRAG_STORY);
    UFI_MODE.blockEvent(USER_SWIPE_TO_SELECT_NEW_STORY);

    // Four different events all leave launchables for CHROME_MODE.
    LAUNCHABLES_MODE.addTransition(SWIPE_DOWN_LAUNCHABLES, CHROME_MODE);
    LAUNCHABLES_MODE.addTransition(SINGLE_TAP_OUTSIDE_LAUNCHABLES, CHROME_MODE);
    LAUNCHABLES_MODE.addTransition(PRESS_HOME, CHROME_MODE);
    LAUNCHABLES_MODE.addTransition(PRESS_BACK, CHROME_MODE);
    LAUNCHABLES_MODE.addTransition(PAUSE_APPLICATION, PAUSED_FROM_LAUNCHABLES);

    // These mirror the four LAUNCHABLES_MODE exits but target FEED_MODE, so launchables opened
    // from feed returns to feed. LAUNCHABLES_MODE_FROM_CHROME gets no transitions of its own here.
    LAUNCHABLES_MODE_FROM_FEED.addTransition(SWIPE_DOWN_LAUNCHABLES, FEED_MODE);
    LAUNCHABLES_MODE_FROM_FEED.addTransition(SINGLE_TAP_OUTSIDE_LAUNCHABLES, FEED_MODE);
    LAUNCHABLES_MODE_FROM_FEED.addTransition(PRESS_HOME, FEED_MODE);
    LAUNCHABLES_MODE_FROM_FEED.addTransition(PRESS_BACK, FEED_MODE);

    // Creating either activity while paused from launchables moves to plain APPLICATION_PAUSED.
    // From there, a later RESUME_APPLICATION leads to CHROME_MODE instead of launchables.
    PAUSED_FROM_LAUNCHABLES.addTransition(DASH_ACTIVITY_CREATED, APPLICATION_PAUSED);
    PAUSED_FROM_LAUNCHABLES.addTransition(DASH_LOGIN_ACTIVITY_CREATED, APPLICATION_PAUSED);
    // Each mode opens a chat head into its own open state, and CLOSE_CHAT_HEAD returns to the
    // matching mode.
    CHROME_MODE.addTransition(OPEN_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_CHROME_MODE);
    LAUNCHABLES_MODE.addTransition(OPEN_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE);
    FEED_MODE.addTransition(OPEN_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_FEED_MODE);
    UFI_MODE.addTransition(OPEN_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_UFI_MODE);
    CHAT_HEAD_OPEN_FROM_CHROME_MODE.addTransition(CLOSE_CHAT_HEAD, CHROME_MODE);
    CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE.addTransition(CLOSE_CHAT_HEAD, LAUNCHABLES_MODE);
    CHAT_HEAD_OPEN_FROM_FEED_MODE.addTransition(CLOSE_CHAT_HEAD, FEED_MODE);
    CHAT_HEAD_OPEN_FROM_UFI_MODE.addTransition(CLOSE_CHAT_HEAD, UFI_MODE);
    // Trace: CHAT_HEAD_OPEN_FROM_FEED_MODE plus START_DRAGGING_CHAT_HEAD gives the matching
    // dragging sub-state. FINISH_DRAGGING_CHAT_HEAD returns to CHAT_HEAD_OPEN_FROM_FEED_MODE, and
    // CLOSE_CHAT_HEAD then gives FEED_MODE.
    CHROME_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_CHROME_MODE);
    CHAT_HEAD_OPEN_FROM_CHROME_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_CHROME_MODE);
    FEED_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_FEED_MODE);
    CHAT_HEAD_OPEN_FROM_FEED_MODE.addTransition(START_DRAGGING_CHAT_HEAD,DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_FEED_MODE);
    UFI_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_UFI_MODE);
    CHAT_HEAD_OPEN_FROM_UFI_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_UFI_MODE);
    LAUNCHABLES_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_LAUNCHABLES_MODE);
    CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE.addTransition(START_DRAGGING_CHAT_HEAD, DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE);
    DRAGGING_CHAT_HEAD_CHROME_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, CHROME_MODE);
    DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_CHROME_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_CHROME_MODE);
    DRAGGING_CHAT_HEAD_FEED_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, FEED_MODE);
    DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_FEED_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_FEED_MODE);
    DRAGGING_CHAT_HEAD_UFI_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, UFI_MODE);
    DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_UFI_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_UFI_MODE);
    DRAGGING_CHAT_HEAD_LAUNCHABLES_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, LAUNCHABLES_MODE);
    DRAGGING_CHAT_HEAD_FROM_CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE.addTransition(FINISH_DRAGGING_CHAT_HEAD, CHAT_HEAD_OPEN_FROM_LAUNCHABLES_MODE);
   
    if (ENABLE_DEBUG_LOGGING) {
      mNavigationStateMachine.addListener(new DebugStateMachineListener("NavigationStateMachine"));
    }
  }

  /**
   * The machine starts with no notifications, and each event is registered only on the state it
   * leaves. For example, ADD_NOTIFICATIONS has a transition only from NOTIFICATIONS_ABSENT.
   */
  private void configureNotificationsStateMachine() {
    mNotificationsStateMachine.setInitialState(NOTIFICATIONS_ABSENT);
    NOTIFICATIONS_ABSENT.addTransition(ADD_NOTIFICATIONS, NOTIFICATIONS_PRESENT);
    NOTIFICATIONS_PRESENT.addTransition(DISMISS_LAST_NOTIFICATION, NOTIFICATIONS_ABSENT);

    if (ENABLE_DEBUG_LOGGING) {
      mNotificationsStateMachine.addListener(new DebugStateMachineListener("NotificationsStateMachine"));
    }
  }

  /**
   * The machine starts in NORMAL_MODE. EXCEED_DATA_QUOTA moves to OUT_OF_DATA_MODE, and
   * REPLENISH_DATA_QUOTA moves back.
   */
  private void configureOutOfDataStateMachine() {
    mOutOfDataStateMachine.setInitialState(NORMAL_MODE);
    NORMAL_MODE.addTransition(EXCEED_DATA_QUOTA, OUT_OF_DATA_MODE);
    OUT_OF_DATA_MODE.addTransition(REPLENISH_DATA_QUOTA, NORMAL_MODE);
    if (ENABLE_DEBUG_LOGGING) {
      mOutOfDataStateMachine.addListener(new DebugStateMachineListener("OutOfDataStateMachine"));
    }
  }

  /**
   * The machine starts in DISPLAYING_SHORTCUTS. Trace: SWIPE_TO_APP_DRAWER gives
   * DISPLAYING_APP_DRAWER, and SWIPE_TO_SHORTCUT_PAGE from there gives DISPLAYING_SHORTCUT_PAGE.
   */
  private void configureLaunchablesStateMachine() {
    mLaunchablesStateMachine.setInitialState(DISPLAYING_SHORTCUTS);
    DISPLAYING_APP_DRAWER.addTransition(SWIPE_TO_SHORTCUT_PAGE, DISPLAYING_SHORTCUT_PAGE);
    DISPLAYING_SHORTCUTS.addTransition(SWIPE_TO_APP_DRAWER, DISPLAYING_APP_DRAWER);
    DISPLAYING_SHORTCUTS.addTransition(SWIPE_TO_SHORTCUT_PAGE, DISPLAYING_SHORTCUT_PAGE);
    if (ENABLE_DEBUG_LOGGING) {
      mLaunchablesStateMachine.addListener(new DebugStateMachineListener("LaunchablesStateMachine"));
    }
  }
}

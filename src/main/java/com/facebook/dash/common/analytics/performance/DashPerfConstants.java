/*
 * Marker names and sampling rates shared by Dash performance logging. Each string is the name
 * given to a MarkerConfig, as DashLeaveLogger does for the leave names. The doubles are sampling
 * fractions between 0 and 1.
 */
package com.facebook.dash.common.analytics.performance;

/**
 * Declared final, so it cannot be subclassed; it only holds static constants.
 */
public final class DashPerfConstants {

  public static final double DASH_BINGOBALL_PERF_SAMPLE_FREQ = 0.1; // 10%
  public static final double DASH_STORY_IMAGE_PERF_SAMPLE_FREQ = 0.05; // 5%

  /**
   * Each value is the marker name sent to PerformanceLogger, so editing one changes how that
   * measurement is identified.
   */
  public static final String DASH_ACTIVITY_NOTIFICATION_LEAVE = "DashActivityNotificationLeave";
  public static final String DASH_ACTIVITY_MESSAGE_LEAVE = "DashActivityMessageLeave";
  public static final String DASH_ACTIVITY_LAUNCH_APP_LEAVE = "DashActivityLaunchAppLeave";
  public static final String DASH_ACTIVITY_MESSAGES_LEAVE = "DashActivityMessagesLeave";
  public static final String DASH_ACTIVITY_STATUS_LEAVE = "DashActivityStatusLeave";
  public static final String DASH_ACTIVITY_CAMERA_LEAVE = "DashActivityCameraLeave";
  public static final String DASH_ACTIVITY_CHECKIN_LEAVE = "DashActivityCheckinLeave";
  public static final String DASH_ACTIVITY_COLD_START = "DashActivityColdStart";
  public static final String DASH_ACTIVITY_WARM_START = "DashActivityWarmStart";

  public static final String BAUBLE_SHOW = "DashBaubleShow";
  public static final String BAUBLE_SHOW_LOGGED_OUT = "DashBaubleShowLoggedOut";
  /**
   * This value differs from DASH_ACTIVITY_COLD_START's, so the two name separate markers.
   */
  public static final String DASH_COLD_START = "DashColdStart";
  public static final String LOAD_SHORTCUTS_FROM_DATABASE = "LoadShortcutsFromDatabase";
  public static final String LOAD_APPS_FROM_PACKAGE_MANAGER = "LoadAppsFromPackageManager";

  /**
   * The three story-load names split loads by direction, newer or older, and by source, cache or
   * server, so each combination is timed under its own marker.
   */
  public static final String LOAD_NEWER_STORIES_SERVER_PERF_MARKER =
      "DashLoadNewerStoriesFromServer";
  public static final String LOAD_OLDER_STORIES_CACHE_PERF_MARKER =
      "DashLoadOlderStoriesFromCache";
  public static final String LOAD_OLDER_STORIES_SERVER_PERF_MARKER =
      "DashLoadOlderStoriesFromServer";
}

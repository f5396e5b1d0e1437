package com.facebook.dash.common.preferences;

/**
 * These values are gatekeeper names. The string is what gets looked up, so renaming a constant is
 * safe, but editing its value reads a different gate.
 */
public class DashGKConstants {
  /**
   * Dash GK switches.
   */
  public static final String FB4A_BOOKMARK_START_DASH = "fbandroid_bookmark_start_dash";

  // Dash Bookmark settings
  public static final String FB4A_BOOKMARK_DASH_SETTINGS = "fbandroid_bookmark_dash_settings";

  //Turn on home service
  public static final String HOME_SERVICE = "fbandroid_dash_home_service";

  // Ken Burns effect at 60fps on homecards
  public static final String RUN_KEN_BURNS_AT_60_FPS = "fbandroid_dash_ken_burns_at_60_fps";


  // Turn on home notification service
  public static final String HOME_NOTIFICATION_SERVICE =
      "fbandroid_dash_home_notification_service";

  // Enable Ansible music controls feature
  public static final String ANSIBLE_MUSIC_CONTROLS = "dash_punk";

  // Filter music controls by app whitelist
  public static final String ANSIBLE_MUSIC_CONTROLS_APP_WHITELIST = "dash_punk_app_whitelist";

  // If enabled, Dash will log system notification actions
  public static final String FB4A_DASH_LOG_SYSTEM_NOTIFICATIONS =
      "fb4a_dash_log_system_notifications";

  // If enabled, Dash will log all core actions
  public static final String LOG_CORE_ACTIONS = "ansible_core_actions_logging";

  // If enabled, Dash will log all forensics events
  public static final String LOG_FORENSICS = "ansible_forensics_logging";

  // If enabled, Dash will log VPV events as core events.
  public static final String LOG_VPV_AS_CORE = "ansible_log_vpv_as_core";

  // Prefetches feedback (comments, likes, etc) for stories.
  public static final String FEEDBACK_PREFETCH = "fbandroid_dash_feedback_prefetch";

  // Updates feedback (comments, likes, etc) of story after interaction
  public static final String INSTANT_FEEDBACK = "fbandroid_dash_instant_feedback";

  /**
   * This string has no "fbandroid_" prefix, unlike most names here, so search by the full value.
   */
  public static final String FRIEND_REQUESTS = "dash_friend_request_notifications";

  /**
   * Hard and soft nag are two separate gate names, each with its own value.
   */
  public static final String V1_LAUNCHER_HARD_NAG = "fbandroid_dash_v1_launcher_hard_nag";
  public static final String V1_LAUNCHER_SOFT_NAG = "fbandroid_dash_v1_launcher_soft_nag";

  /**
   * The NUX has its own gate, separate from the app feeds feature gate below.
   */
  public static final String ANSIBLE_APP_FEEDS = "fbandroid_dash_app_feeds";
  public static final String ANSIBLE_APP_FEEDS_NUX = "fbandroid_dash_app_feeds_nux";

  /**
   * This differs from ANSIBLE_FB4A_PREFERENCE in DashCommonPrefKeys, and the two strings are not
   * interchangeable.
   */
  public static final String ANSIBLE_FB4A_PREFERENCE_RESURRECT =
      "ansible_fb4a_preference_resurrect";

  /**
   * This gate name follows the "ansible_" prefix rather than "fbandroid_dash_".
   */
  public static final String ANSIBLE_ASSET_UPDATE = "ansible_asset_update";

  // Status bar touch overlay
  public static final String STATUS_BAR_TOUCH_OVERLAY = "ansible_status_bar_touch_overlay";

  // Delayed status bar expansion
  public static final String STATUS_BAR_EXPAND_DELAYED = "ansible_status_bar_expand_delayed";

  // Status bar dimming overlay
  public static final String STATUS_BAR_DIMMING_OVERLAY = "ansible_status_bar_dimming_overlay";
}

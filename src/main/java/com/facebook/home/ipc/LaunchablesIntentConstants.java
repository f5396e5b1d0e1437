/*
 * Gathers the extra keys and action strings that launchables messages are built and parsed with.
 * Sender and receiver must use these same values, so changing any string breaks the match with the
 * code reading the other side.
 */
package com.facebook.home.ipc;

/**
 * Contains keys that can be used to build or parse messages to/from the launchables service.
 */
public class LaunchablesIntentConstants {
  public static final String ACTION_TYPE = "action_type";
  public static final String ACTION_IMPORT = "action_import";
  /**
   * Unlike the other short keys, this value is a fully qualified dotted name.
   */
  public static final String ACTION_BUILT_DEFAULTS =
    "com.facebook.dash.launchables.action.BUILT_DEFAULTS";
  public static final String SHORTCUTS = "shortcuts";
  public static final String ACTION_MIGRATE = "action_migrate";
  public static final String ACTION_FALLBACK = "action_fallback";
  public static final String IS_SUCCESS = "is_success";
  public static final String IS_FALLBACK_FROM_MIGRATION = "is_fallback_from_migration";
  public static final String THROWABLE = "throwable";
  public static final String NUM_SHORTCUTS_IMPORTED = "num_shortcuts_imported";
  public static final String SHORTCUTS_JSON = "shortcuts_json";
  public static final String ERROR_CATEGORY = "error_category";
  public static final String ERROR_MSG = "error_msg";
  public static final String ERROR_CAUSE = "error_cause";
}

package com.facebook.dash.feedstore.model;

import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

/**
 * Preference keys of the feed store: the feed configuration last loaded from the server, and each
 * feed service's committed state.
 */
public class AppFeedPrefKeys {
  private AppFeedPrefKeys() {
  }

  static final PrefKey APP_FEEDS_PREFIX = SharedPrefKeys.DASH_PREFIX.extend("app_feeds/");
  /**
   * The names of the configured services, comma separated, in the order the store shows them.
   */
  public static final PrefKey SERVICES = APP_FEEDS_PREFIX.extend("services");
  public static final PrefKey CONFIG_LOAD_TIME_MS = APP_FEEDS_PREFIX.extend("config_load_time_ms");

  public static final String COLOUR = "colour";
  public static final String AUTH_URL = "auth_url";
  public static final String STATUS = "status";
  public static final String USER_NAME = "user_name";
  public static final String NONCE = "nonce";

  public static PrefKey getServiceKey(FeedServiceType type, String field) {
    return APP_FEEDS_PREFIX.extend(type.name() + "/" + field);
  }
}

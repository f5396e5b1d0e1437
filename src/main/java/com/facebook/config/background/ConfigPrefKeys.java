/*
 * Preference keys under the config prefix that hold millisecond timestamps for the last
 * configuration fetch attempt and the last successful fetch.
 */
package com.facebook.config.background;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

public class ConfigPrefKeys {

  public static final PrefKey CONFIGURATION_LAST_FETCH_ATTEMPT_TIME =
      SharedPrefKeys.CONFIG_PREFIX.extend("configuration_last_fetch_time_attempt_ms");

  public static final PrefKey CONFIGURATION_LAST_FETCH_SUCCESS_TIME =
      SharedPrefKeys.CONFIG_PREFIX.extend("configuration_last_fetch_time_success_ms");
}

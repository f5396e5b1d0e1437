/*
 * Defines the pref keys for the internal HTTP settings. Each key extends the settings prefix by
 * "http/" and then by its own name, so all three share one root.
 */
package com.facebook.http.prefs;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

/**
 * The internal settings of the app's HTTP requests.
 */
public class InternalHttpPrefKeys {
  public static final PrefKey INTERNAL_HTTP_PREFIX = SharedPrefKeys.SETTINGS_PREFIX.extend("http/");
  public static final PrefKey PHP_PROFILING_ENABLED_PREF =
      INTERNAL_HTTP_PREFIX.extend("php_profiling");
  public static final PrefKey TEAK_PROFILING_ENABLED_PREF =
      INTERNAL_HTTP_PREFIX.extend("teak_profiling");
  public static final PrefKey WIREHOG_PROFILING_ENABLED_PREF =
      INTERNAL_HTTP_PREFIX.extend("wirehog_profiling");
}

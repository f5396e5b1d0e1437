package com.facebook.debug.pref;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

/**
 * Preference keys of the debug logging settings.
 */
public class DebugLoggingPrefKeys {
  public static final PrefKey DEBUG_LOGS_ENABLED_PREF =
      SharedPrefKeys.SETTINGS_PREFIX.extend("debug_logs_enabled");
}

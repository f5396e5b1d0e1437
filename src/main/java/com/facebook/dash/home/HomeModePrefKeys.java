/*
 * Defines the preference key that stores whether home mode is enabled, nested under a home prefix
 * extended from the shared dash prefix.
 */
package com.facebook.dash.home;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

public class HomeModePrefKeys {
    private HomeModePrefKeys() {
    }

    protected static final PrefKey HOME_MODE_PREFIX = SharedPrefKeys.DASH_PREFIX.extend("home");
    public static final PrefKey PREF_HOME_MODE_ENABLED = HOME_MODE_PREFIX.extend("home_mode_enabled");

}

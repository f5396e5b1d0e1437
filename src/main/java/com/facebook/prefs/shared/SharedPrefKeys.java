package com.facebook.prefs.shared;

/**
 * The top prefixes under which the app's preference keys are made.
 */
public class SharedPrefKeys {
  public static final PrefKey ROOT_PREFIX = new PrefKey("/");
  public static final PrefKey SETTINGS_PREFIX = ROOT_PREFIX.extend("settings/");
  public static final PrefKey CONFIG_PREFIX = ROOT_PREFIX.extend("config/");
  public static final PrefKey DASH_PREFIX = ROOT_PREFIX.extend("dash/");
}

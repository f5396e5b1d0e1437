/*
 * Defines the session's preference keys, each formed by extending one auth prefix under the shared
 * root, so every session key sits beneath that prefix.
 */
package com.facebook.auth.prefs;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

/**
 * The preference keys under which the session is kept: the credentials, and the logged-in user
 * as UserSerialization writes it.
 */
public class AuthPrefKeys {
  /**
   * Every key below extends this prefix, so all of them share the auth/ segment under the root.
   */
  public static final PrefKey AUTH_PREFIX = SharedPrefKeys.ROOT_PREFIX.extend("auth/");

  /**
   * FB_UID and FB_TOKEN are the two keys ViewerContextFactory reads; it builds a viewer context
   * only when both hold values.
   */
  public static final PrefKey FB_UID = AUTH_PREFIX.extend("uid");
  public static final PrefKey FB_TOKEN = AUTH_PREFIX.extend("token");
  public static final PrefKey FB_EXPIRES = AUTH_PREFIX.extend("expires");
  public static final PrefKey FB_SESSION_COOKIES_STRING = AUTH_PREFIX.extend("session_cookies");
  public static final PrefKey FB_SESSION_SECRET = AUTH_PREFIX.extend("session_secret");
  public static final PrefKey FB_SESSION_KEY = AUTH_PREFIX.extend("session_key");
  public static final PrefKey FB_USERNAME = AUTH_PREFIX.extend("username");
  public static final PrefKey FB_LOGGED_OUT = AUTH_PREFIX.extend("logged_out");
  public static final PrefKey FB_CREDENTIALS_MASK_KEY = AUTH_PREFIX.extend("credentials_masked");
  public static final PrefKey FB_LOGGED_IN_USER = AUTH_PREFIX.extend("logged_in_user");
}

package com.facebook.gk;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

/**
 * Keys under which gatekeeper values are kept in FbSharedPreferences.
 */
public class GkPrefKeys {
  public static final PrefKey GATEKEEPERS_PREFIX = SharedPrefKeys.ROOT_PREFIX.extend("gk/");

  public static PrefKey getGateKeeperPrefKey(String gatekeeper) {
    return GATEKEEPERS_PREFIX.extend(gatekeeper);
  }
}

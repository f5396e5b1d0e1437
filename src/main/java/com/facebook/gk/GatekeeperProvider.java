package com.facebook.gk;

import com.facebook.common.util.TriState;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;

/**
 * Provides the value of one gatekeeper as stored in FbSharedPreferences: YES or NO, or UNSET while
 * no value is stored for it.
 */
public class GatekeeperProvider extends AbstractProvider<TriState> {
  private final PrefKey mPrefKey;

  public GatekeeperProvider(String gatekeeper) {
    mPrefKey = GkPrefKeys.getGateKeeperPrefKey(gatekeeper);
  }

  @Override
  public TriState get() {
    FbSharedPreferences fbSharedPreferences = getInstance(FbSharedPreferences.class);
    if (!fbSharedPreferences.contains(mPrefKey)) {
      return TriState.UNSET;
    }
    return TriState.valueOf(fbSharedPreferences.getBoolean(mPrefKey, false));
  }
}

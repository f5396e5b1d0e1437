/*
 * Reads the Wirehog profiling flag from the shared preferences each time get is called, and gives
 * false when the key is unset.
 */
package com.facebook.http.protocol;

import com.facebook.http.prefs.InternalHttpPrefKeys;
import com.facebook.prefs.shared.FbSharedPreferences;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Provides whether Wirehog profiling is enabled in the internal HTTP preferences.
 */
public class IsWirehogProfilingEnabledProvider implements Provider<Boolean> {
  private final FbSharedPreferences mFbSharedPreferences;

  @Inject
  public IsWirehogProfilingEnabledProvider(FbSharedPreferences fbSharedPreferences) {
    mFbSharedPreferences = fbSharedPreferences;
  }

  @Override
  public Boolean get() {
    // Nothing is cached, so a change to the preference shows up on the next call.
    return mFbSharedPreferences.getBoolean(InternalHttpPrefKeys.WIREHOG_PROFILING_ENABLED_PREF, false);
  }
}

package com.facebook.common.diagnostics;

import com.facebook.debug.pref.DebugLoggingPrefKeys;
import com.facebook.gk.GkPrefKeys;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Checks whether debug logs are enabled. If the DEBUG_LOGS_DEFAULT_ON gatekeeper is set,
 * logs are enabled unless the debug logs preference explicitly turns them off.
 */
public class IsDebugLogsEnabledProvider implements Provider<Boolean> {
  public static final PrefKey DEBUG_LOGS_DEFAULT_ON_GK =
      GkPrefKeys.getGateKeeperPrefKey(DiagnosticsGatekeeperSetProvider.DEBUG_LOGS_DEFAULTED_ON);

  private final FbSharedPreferences mFbSharedPreferences;

  @Inject
  public IsDebugLogsEnabledProvider(FbSharedPreferences fbSharedPreferences) {
    mFbSharedPreferences = fbSharedPreferences;
  }

  /**
   * The explicit pref wins and the gatekeeper only supplies its default. With the gatekeeper on
   * and the pref unset, the result is true. With the pref false, the result is false either way.
   * With neither set, the result is false.
   */
  @Override
  public Boolean get() {
    boolean defaultedOn = mFbSharedPreferences.getBoolean(DEBUG_LOGS_DEFAULT_ON_GK, false);
    return mFbSharedPreferences.getBoolean(DebugLoggingPrefKeys.DEBUG_LOGS_ENABLED_PREF, defaultedOn);
  }
}

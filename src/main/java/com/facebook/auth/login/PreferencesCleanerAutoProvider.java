/*
 * Builds a PreferencesCleaner from the injector's FbSharedPreferences and providers of the two
 * key-contributor multibindings, which the cleaner reads only when beforeLogout runs.
 */
package com.facebook.auth.login;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.IHaveNonCriticalKeysToClear;
import com.facebook.prefs.shared.IHavePrivacyCriticalKeysToClear;

public final class PreferencesCleanerAutoProvider extends AbstractProvider<PreferencesCleaner> {
  @Override
  public PreferencesCleaner get() {
    return new PreferencesCleaner(
        getInstance(FbSharedPreferences.class),
        getSetProvider(IHavePrivacyCriticalKeysToClear.class),
        getSetProvider(IHaveNonCriticalKeysToClear.class));
  }
}

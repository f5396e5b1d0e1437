/*
 * Clears the user's preference keys before logout: it gathers the keys from every contributor in
 * two multibindings into one editor and commits them together. Both sets are reached through
 * providers, so they are looked up when beforeLogout runs rather than when the cleaner is built.
 */
package com.facebook.auth.login;

import com.facebook.auth.component.AbstractAuthComponent;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.IHaveNonCriticalKeysToClear;
import com.facebook.prefs.shared.IHavePrivacyCriticalKeysToClear;
import com.facebook.prefs.shared.PrefKey;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * On logout, removes the preference keys that the modules list as the user's to clear, the
 * privacy-critical and the non-critical ones.
 */
public class PreferencesCleaner extends AbstractAuthComponent {
  private final FbSharedPreferences mFbSharedPreferences;
  private final Provider<Set<IHavePrivacyCriticalKeysToClear>> mPrivacyCriticalKeysProvider;
  private final Provider<Set<IHaveNonCriticalKeysToClear>> mNonCriticalKeysProvider;

  @Inject
  public PreferencesCleaner(
      FbSharedPreferences fbSharedPreferences,
      Provider<Set<IHavePrivacyCriticalKeysToClear>> privacyCriticalKeysProvider,
      Provider<Set<IHaveNonCriticalKeysToClear>> nonCriticalKeysProvider) {
    mFbSharedPreferences = fbSharedPreferences;
    mPrivacyCriticalKeysProvider = privacyCriticalKeysProvider;
    mNonCriticalKeysProvider = nonCriticalKeysProvider;
  }

  @Override
  public void beforeLogout() {
    // One editor collects every removal, so that a single commit applies them all at once.
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    for (IHavePrivacyCriticalKeysToClear keys : mPrivacyCriticalKeysProvider.get()) {
      for (PrefKey key : keys.getPrivacyCriticalKeysToClear()) {
        editor.remove(key);
      }
    }
    // The non-critical keys go into the same editor; a key listed by both kinds of contributor is
    // simply removed twice.
    for (IHaveNonCriticalKeysToClear keys : mNonCriticalKeysProvider.get()) {
      for (PrefKey key : keys.getNonCriticalKeysToClear()) {
        editor.remove(key);
      }
    }
    // Nothing leaves preferences until this commit; with no contributors in either set, an empty
    // edit is still committed.
    editor.commit();
  }
}

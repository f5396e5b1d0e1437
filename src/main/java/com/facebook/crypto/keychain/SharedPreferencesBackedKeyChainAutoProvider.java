/*
 * Supplies the KeyChain binding by building a SharedPreferencesBackedKeyChain from injected
 * random, preferences and login-state dependencies.
 */
package com.facebook.crypto.keychain;

import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

import java.security.SecureRandom;

/**
 * Automatically generated provider for {@link SharedPreferencesBackedKeyChain}.  Do not modify.
 */
public final class SharedPreferencesBackedKeyChainAutoProvider extends AbstractProvider<KeyChain> {
  @Override
  public KeyChain get() {
    // Argument order must match the constructor's parameters: random source, preferences store,
    // then login-state store.
    return new SharedPreferencesBackedKeyChain(getInstance(SecureRandom.class), getInstance(FbSharedPreferences.class), getInstance(LoggedInUserAuthDataStore.class));
  }
}

package com.facebook.crypto.keychain;

import android.util.Base64;

import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.crypto.exception.KeyNotFoundException;
import com.facebook.debug.log.BLog;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

import java.security.SecureRandom;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Simple key chain that persists the key in a shared preferences store.  It is generated when
 * first requested and persisted for subsequent requests.  It is destroyed as part of a user logout
 */
@Singleton
public class SharedPreferencesBackedKeyChain implements KeyChain {

  public static final PrefKey CRYPTO_ROOT = SharedPrefKeys.ROOT_PREFIX.extend("crypto_lib/");
  /**
   * Holds the key as Base64 text. An empty string means no key, and destroyKey writes exactly
   * that.
   */
  public static final PrefKey SESSION_KEY = CRYPTO_ROOT.extend("session_key");

  private final Class<?> TAG = SharedPreferencesBackedKeyChain.class;
  private final SecureRandom mSecureRandom;
  private final FbSharedPreferences mFbSharedPreferences;
  private final LoggedInUserAuthDataStore mLoggedInUserAuthDataStore;

  @Inject
  public SharedPreferencesBackedKeyChain(
      SecureRandom secureRandom,
      FbSharedPreferences fbSharedPreferences,
      LoggedInUserAuthDataStore loggedInUserAuthDataStore) {
    mSecureRandom = secureRandom;
    mFbSharedPreferences = fbSharedPreferences;
    mLoggedInUserAuthDataStore = loggedInUserAuthDataStore;
  }

  /**
   * @return Shared preferences-backed key
   * @throws KeyNotFoundException if no key could be found or generated due to a lack of an
   * authenticated user
   */
  @Override
  public byte[] getKey() throws KeyNotFoundException {
    BLog.d(TAG, "Key Requested.");

    // Check the shared preferences store for the key
    String base64Key = mFbSharedPreferences.getString(SESSION_KEY, "");

    final byte[] result;
    // Empty is the only marker for a missing key. Any other stored value is decoded and returned
    // as the key, with no length check.
    if (base64Key.equals("")) {
      if (!mLoggedInUserAuthDataStore.isLoggedIn()) {

        // Throw exception if no user is currently authenticated
        BLog.d(TAG, "User is not logged in.");

        // With no logged-in user, no key is created or persisted.
        throw new KeyNotFoundException();
      } else {

        // If no key is found, generate if a user is logged in
        result = generateKey();
      }

    } else {

      // Decode the Base64 encoded text into a byte string
      result = Base64.decode(base64Key, Base64.DEFAULT);
    }

    return result;
  }

  @Override
  public void getNewIV(byte[] out) {
    BLog.d(TAG, "IV Requested.");

    // Fills the whole array, so its length sets the IV size. A zero-length array receives nothing.
    mSecureRandom.nextBytes(out);
  }

  /**
   * Generates a 128bit AES key using a secure random, persists it in the shared preferences store,
   * and returns a byte string containing the key
   *
   * @return New AES key in the form of a byte string
   */
  @Override
  public byte[] generateKey() {
    // 16 bytes is a 128-bit AES key. It is stored as 24 Base64 characters ending in "==", plus the
    // line break that Base64.DEFAULT appends.
    byte[] newKey = new byte[16];
    mSecureRandom.nextBytes(newKey);

    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    editor.putString(SESSION_KEY, Base64.encodeToString(newKey, Base64.DEFAULT));
    // The key is written before it is returned, so a later getKey reads this key instead of
    // generating another.
    editor.commit();

    BLog.d(TAG, "New key generated.");

    return newKey;
  }

  @Override
  public void destroyKey() {
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    // Stores the empty marker rather than removing the entry, and getKey treats that as no key.
    editor.putString(SESSION_KEY, "");
    editor.commit();

    BLog.d(TAG, "Key destroyed.");
  }
}

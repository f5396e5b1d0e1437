package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyNotFoundException;

/**
 * A key belongs to the logged-in session. generateKey replaces it and destroyKey removes it. After
 * that, getKey needs a logged-in user to get a key again.
 */
public interface KeyChain {

  /**
   * Fetches the currently active key for the current user session.  If one is not available and a
   * user is currently logged in, a new one will be generated, associated with the user's session,
   * and returned.
   *
   * If no key is available and there is no logged in user, a
   * {@link com.facebook.crypto.exception.KeyNotFoundException KeyNotFoundException} will be thrown
   *
   * @return AES Key
   * @throws KeyNotFoundException in event the no key is active and no user is logged in
   */
  byte[] getKey() throws KeyNotFoundException;

  /**
   * Fills the given array with a new IV
   *
   * @param out array to receive the IV
   */
  void getNewIV(byte[] out);

  /**
   * Forces the implementing class to generate and persist a new AES key for this session
   *
   * @return the new key
   */
  byte[] generateKey();

  /**
   * Destroys any persisted data from the current keychain implementation
   */
  void destroyKey();
}

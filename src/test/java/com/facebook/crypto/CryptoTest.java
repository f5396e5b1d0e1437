/*
 * Checks the logged-in user's encryption under Robolectric, using a Crypto and the KeyChain bound
 * to LoggedInUser, both taken from the app's injector. Each test first calls logIn, then seals
 * SECRET through write and opens it again through read. write fills two buffers, one for the
 * cipher text and one for a separate header, and read needs both plus the same entity name to get
 * the plain bytes back. The key chain holds one key per session: logout drops it and the next
 * login makes a different one, so data sealed earlier no longer opens.
 */
package com.facebook.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.login.AuthDataStoreLogoutHelper;
import com.facebook.crypto.annotations.LoggedInUser;
import com.facebook.crypto.exception.KeyNotFoundException;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.home.LoggedInApp;
import com.facebook.inject.FbInjector;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
  /**
   * The plain text each test seals; it matters only that the cipher text must differ from it and
   * that a read must return it byte for byte.
   */
  private static final byte[] SECRET = "a thumbnail's bytes".getBytes(StandardCharsets.UTF_8);

  /**
   * JUnit creates a new instance for each test method, so these lookups run again for every test.
   */
  private final FbInjector mInjector = LoggedInApp.injector();
  private final Crypto mCrypto = mInjector.getInstance(Crypto.class);
  /**
   * The tests read this key directly so they can compare it across a logout and a new login.
   */
  private final KeyChain mKeyChain = mInjector.getInstance(KeyChain.class, LoggedInUser.class);

  /** The cipher text and the header that a stream wrote. */
  private static class Sealed {
    /**
     * getOutputStream writes the cipher text to data and the header to header, and read replays
     * each as its own input stream.
     */
    final ByteArrayOutputStream data = new ByteArrayOutputStream();
    final ByteArrayOutputStream header = new ByteArrayOutputStream();
  }

  @Test
  public void theSessionKeyIsMadeOnceAndKeptAndLogoutEndsIt() throws Exception {
    logIn();
    assertTrue(mCrypto.isAvailable());
    Sealed sealed = write(SECRET, "key1");
    // The cipher text must differ from SECRET, so write did more than copy the bytes.
    assertFalse(Arrays.equals(SECRET, sealed.data.toByteArray()));
    assertArrayEquals(SECRET, read(sealed, "key1"));
    // Reading the key twice must give equal bytes, so within one session the key is made once and
    // then kept.
    byte[] key = mKeyChain.getKey();
    assertArrayEquals(key, mKeyChain.getKey());

    // Logging out runs each AuthComponent: the key chain's drops the key.
    mInjector.getInstance(AuthDataStoreLogoutHelper.class).logout();
    // After logout getKey must throw KeyNotFoundException; if it returns normally, fail() ends the
    // test.
    try {
      mKeyChain.getKey();
      fail();
    } catch (KeyNotFoundException expected) {
    }

    // The next session makes a new key, which cannot read the old session's data.
    logIn();
    // The new session's key differs from the saved one, and data sealed under the old key must no
    // longer decrypt.
    assertFalse(Arrays.equals(key, mKeyChain.getKey()));
    assertReadFails(sealed, "key1");
  }

  @Test
  public void eachStreamHasItsOwnIvAndReadsBackOnlyUnderItsEntity() throws Exception {
    logIn();
    Sealed first = write(SECRET, "key1");
    Sealed second = write(SECRET, "key1");
    // Sealing the same input under the same entity twice must give different headers and different
    // cipher texts, so each stream gets its own IV.
    assertFalse(Arrays.equals(first.header.toByteArray(), second.header.toByteArray()));
    assertFalse(Arrays.equals(first.data.toByteArray(), second.data.toByteArray()));
    assertArrayEquals(SECRET, read(second, "key1"));
    // The same bytes read under another entity name must fail, so the entity takes part in the
    // seal.
    assertReadFails(first, "key2");
  }

  /**
   * Saves credentials and a user that share the id "1" and the token, then asserts that the
   * session counts as logged in.
   */
  private void logIn() {
    LoggedInUserSessionManager session = mInjector.getInstance(LoggedInUserSessionManager.class);
    session.saveFacebookCredentials(
        new FacebookCredentials("1", "token", 0, null, null, null, null));
    session.saveLoggedInUser(
        new UserBuilder().setType(User.Type.FACEBOOK).setId("1").setAuthToken("token").build());
    assertTrue(session.isLoggedIn());
  }

  private Sealed write(byte[] plain, String entity) throws Exception {
    Sealed sealed = new Sealed();
    OutputStream out = mCrypto.getOutputStream(sealed.data, sealed.header, new Entity(entity));
    out.write(plain);
    // The stream is closed before the buffers are returned, so anything it holds back until close
    // is in them when read replays them.
    out.close();
    return sealed;
  }

  private byte[] read(Sealed sealed, String entity) throws Exception {
    InputStream in = mCrypto.getInputStream(
        new ByteArrayInputStream(sealed.data.toByteArray()),
        new ByteArrayInputStream(sealed.header.toByteArray()),
        new Entity(entity));
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    byte[] buffer = new byte[64];
    // Copies through a 64-byte buffer until read returns -1; a failed decryption shows up as an
    // IOException here or from getInputStream.
    for (int n; (n = in.read(buffer)) != -1; ) {
      plain.write(buffer, 0, n);
    }
    return plain.toByteArray();
  }

  /**
   * Passes only on IOException; a normal return reaches fail(), and any other exception escapes
   * and also fails the test.
   */
  private void assertReadFails(Sealed sealed, String entity) throws Exception {
    try {
      read(sealed, entity);
      fail();
    } catch (IOException expected) {
    }
  }
}

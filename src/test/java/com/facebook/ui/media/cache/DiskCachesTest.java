/*
 * Robolectric tests of the disk media caches within the logged-in app's injector. A size-budgeted
 * cache, read through RelocatableFileCache with a clock the test drives, evicts the least recently
 * used entry once past its budget and clears stale entries. EncryptedFileCache over such a cache
 * stores ciphertext and reads it back until logout. createCache reads time from mNow, and insert
 * sets mNow before each write so every entry's time is known. bytes gives 1000-byte bodies, so
 * sizes add up in round numbers.
 */
package com.facebook.ui.media.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.facebook.analytics.cache.CacheTracker;
import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.login.AuthDataStoreLogoutHelper;
import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.common.binaryresource.FileBinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.crypto.Crypto;
import com.facebook.home.LoggedInApp;
import com.facebook.inject.FbInjector;
import com.facebook.ui.disk.DiskUsageUtil;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.inject.util.Providers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DiskCachesTest {
  /**
   * One hour in milliseconds.
   */
  private static final long HOUR = 60 * 60 * 1000;

  private final FbInjector mInjector = LoggedInApp.injector();
  /**
   * The time each test cache's clock returns; tests and insert set it directly.
   */
  private long mNow;

  @Test
  public void entriesAreKeptAndReadAndTheLeastRecentlyUsedGoesPastTheBudget() throws Exception {
    // A 2500-byte budget with 1000-byte entries: the budget is passed once a third entry is
    // written.
    FileCache<SimpleHttpMediaCacheKey, FileBinaryResource> cache = createCache(2500);
    insert(cache, "a", HOUR);
    insert(cache, "b", 2 * HOUR);
    mNow = 3 * HOUR;
    // Reading "a" at hour 3 makes it more recently used than "b", which was written at hour 2, so
    // "b" becomes the entry evicted below.
    assertArrayEquals(bytes("a"), read(cache.getResource(key("a"))));
    insert(cache, "c", 4 * HOUR);
    // 3000 bytes are past the budget: before "d" is written the oldest used entry, "b", goes.
    insert(cache, "d", 5 * HOUR);
    assertNull(cache.getResource(key("b")));
    for (String name : Arrays.asList("a", "c", "d")) {
      assertArrayEquals(bytes(name), read(cache.getResource(key(name))));
    }

    // Six days on, a new cache over the same files clears them all as stale; its size starts
    // again from zero, so the budget holds for what comes next.
    cache = createCache(2500);
    mNow = 6 * 24 * HOUR;
    // All entries are between one and five hours old, while the clock now reads six days; this
    // clear removes them all.
    cache.clearOldEntries();
    assertNull(cache.getResource(key("a")));
    for (String name : Arrays.asList("e", "f", "g", "h")) {
      // insert moves mNow each time, so the times are 6 days plus 1, 2, 3 and 4 hours. Writing "h"
      // passes 2500 bytes, and "e", the oldest, goes.
      insert(cache, name, mNow + HOUR);
    }
    assertNull(cache.getResource(key("e")));
  }

  @Test
  public void theEncryptedCacheReadsBackWhatItWroteUntilTheKeyChainDropsItsKey() throws Exception {
    // Logs a user in first; the logout later is what makes reads of the encrypted entry fail.
    logIn();
    FileCache<SimpleHttpMediaCacheKey, FileBinaryResource> files = createCache(100000);
    EncryptedFileCache<SimpleHttpMediaCacheKey> encrypted =
        new EncryptedFileCache<SimpleHttpMediaCacheKey>(files, mInjector.getInstance(Crypto.class));
    encrypted.insert(key("secret"), new ByteArrayInputStream(bytes("secret")));

    // The raw file under the same key holds what EncryptedFileCache wrote. ISO-8859-1 maps each
    // byte to one char, so searching for "secret" in the string searches the bytes.
    byte[] stored = Files.toByteArray(files.getResource(key("secret")).getFile());
    assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret"));
    assertArrayEquals(bytes("secret"), read(encrypted.getResource(key("secret"))));

    // After logout, reading the same entry throws IOException.
    mInjector.getInstance(AuthDataStoreLogoutHelper.class).logout();
    try {
      read(encrypted.getResource(key("secret")));
      fail();
    } catch (IOException expected) {
    }
  }

  /**
   * A disk cache as ImageModule builds its internal one, in its own directory, with this test's
   * clock.
   */
  private FileCache<SimpleHttpMediaCacheKey, FileBinaryResource> createCache(long budget) {
    DiskStorageCache.Params params = new DiskStorageCache.Params(
        0, Providers.of(budget), Providers.of(budget), Providers.of(TriState.NO), null);
    // now() reads mNow at each call, so entry times follow whatever the test last set.
    Clock clock = new Clock() {
      @Override
      public long now() {
        return mNow;
      }
    };
    DiskStorageCacheCreator<SimpleHttpMediaCacheKey> creator =
        new DiskStorageCacheCreator<SimpleHttpMediaCacheKey>(
            Providers.of(TriState.NO),
            mInjector.getInstance(FbErrorReporter.class),
            mInjector.getInstance(DiskUsageUtil.class),
            mInjector.getInstance(CacheTracker.Factory.class),
            clock,
            "test",
            1,
            params);
    // Every cache made here uses the "test" directory, so a second createCache sees the first
    // one's files.
    return new RelocatableFileCache<SimpleHttpMediaCacheKey, FileBinaryResource>(
        creator, new CacheDirectorySupplier(RuntimeEnvironment.getApplication(), "test"));
  }

  private void insert(FileCache<SimpleHttpMediaCacheKey, ?> cache, String name, long time) {
    mNow = time;
    cache.insert(key(name), new ByteArrayInputStream(bytes(name)));
  }

  private static SimpleHttpMediaCacheKey key(String name) {
    return new SimpleHttpMediaCacheKey("http://127.0.0.1/" + name);
  }

  /** 1000 bytes that start with the name. */
  private static byte[] bytes(String name) {
    // copyOf pads the name to 1000 bytes with zeros, and fill then turns the padding into dots;
    // "a" becomes "a" followed by 999 dots. A name must stay under 1000 bytes.
    byte[] bytes = Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 1000);
    Arrays.fill(bytes, name.length(), bytes.length, (byte) '.');
    return bytes;
  }

  private static byte[] read(BinaryResource resource) throws IOException {
    // try-with-resources closes the stream even when reading fails.
    try (InputStream in = resource.getInput()) {
      return ByteStreams.toByteArray(in);
    }
  }

  private void logIn() {
    LoggedInUserSessionManager session = mInjector.getInstance(LoggedInUserSessionManager.class);
    session.saveFacebookCredentials(
        new FacebookCredentials("1", "token", 0, null, null, null, null));
    session.saveLoggedInUser(
        new UserBuilder().setType(User.Type.FACEBOOK).setId("1").setAuthToken("token").build());
  }
}

/*
 * Wraps a FileCache that is rebuilt whenever the directory from the DirectorySupplier changes.
 * Every operation first calls checkDirectory, which compares the supplied directory with the last
 * one seen. On a change it clears the old cache and moves any syndicator registration to a cache
 * created for the new directory, and a null directory maps to the no-op DISABLED_CACHE. The
 * directory, the current cache and the syndicator are shared state, updated under the instance
 * lock.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;
import com.google.common.base.Objects;

import java.io.File;
import java.io.InputStream;

/**
 * FileCache wrapper that delegates to an underlying {@link FileCache}
 * and supports changing the backing directory.
 */
public class RelocatableFileCache<KeyT extends MediaCacheKey, Resource extends BinaryResource>
    implements FileCache<KeyT, Resource> {

  /**
   * Used while no directory is supplied: it reports itself disabled, answers every lookup with
   * null or false, and ignores inserts, clears and registration.
   */
  private FileCache<KeyT, Resource> DISABLED_CACHE = new FileCache<KeyT, Resource>() {

    @Override
    public boolean isEnabled() {
      return false;
    }

    @Override
    public Resource getResource(KeyT key) {
      return null;
    }

    @Override
    public byte[] getMetadata(KeyT key) {
      return null;
    }

    @Override
    public boolean hasKey(MediaCacheKey key) {
      return false;
    }

    @Override
    public boolean probe(MediaCacheKey key) {
      return false;
    }

    @Override
    public Resource insert(MediaCacheKey key, WriterCallback callback) {
      return null;
    }

    @Override
    public Resource insert(MediaCacheKey key, InputStream inputStream) {
      return null;
    }

    @Override
    public void clearOldEntries() {
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void registerWith(CacheSyndicator syndicator) {
    }

    @Override
    public void unregisterFrom(CacheSyndicator syndicator) {
    }

    @Override
    public void generatePeriodicEvents(String cacheName, HoneyClientEvent honeyClientEvent) {
    }
  };

  /**
   * Builds the real cache for a non-null directory, and is called again after each directory
   * change.
   */
  public interface CacheCreator<KeyT extends MediaCacheKey, Resource extends BinaryResource> {
    FileCache<KeyT, Resource> createCacheFor(File directory);
  }

  private final CacheCreator<KeyT, Resource> mCacheCreator;
  private final DirectorySupplier mCacheDirectorySupplier;
  private FileCache<KeyT, Resource> mFileCache;
  private File mDirectory;
  private CacheSyndicator mCacheSyndicator;

  public RelocatableFileCache(
      CacheCreator<KeyT, Resource> cacheCreator,
      DirectorySupplier cacheDirectorySupplier) {
    mCacheCreator = cacheCreator;
    mCacheDirectorySupplier = cacheDirectorySupplier;
    // Starting from DISABLED_CACHE gives the first checkDirectory a cache whose clearAll does
    // nothing. No syndicator is set yet, so the registration steps do nothing here.
    mFileCache = DISABLED_CACHE;
    checkDirectory();
  }

  @Override
  public boolean isEnabled() {
    // Check directory validity first.
    return checkDirectory();
  }

  /**
   * Returns whether a directory is currently supplied. Example: the last directory was A and the
   * supplier now gives B, so the cache for A is cleared and unregistered, then a cache for B is
   * created and registered. If the supplier gives null both times, Objects.equal(null, null) holds
   * and the disabled cache stays.
   */
  private synchronized boolean checkDirectory() {
    File directory = mCacheDirectorySupplier.get();

    if (!Objects.equal(directory, mDirectory)) {
      // The supplied directory has changed: clear the old cache and
      // switch the syndicator registration to a cache for the new directory.
      mFileCache.clearAll();
      // Must run before mFileCache is replaced, because unregisterUnderlyingCache acts on whatever
      // mFileCache holds.
      unregisterUnderlyingCache();
      mFileCache = createCacheFor(directory);
      registerUnderlyingCache();
    }
    mDirectory = directory;
    return mDirectory != null;
  }

  private FileCache<KeyT, Resource> createCacheFor(File directory) {
    return directory == null ? DISABLED_CACHE : mCacheCreator.createCacheFor(directory);
  }

  @Override
  public Resource getResource(KeyT key) {
    // Re-checking first sends the call to the cache for the directory supplied right now.
    checkDirectory();
    return mFileCache.getResource(key);
  }

  @Override
  public byte[] getMetadata(KeyT key) {
    checkDirectory();
    return mFileCache.getMetadata(key);
  }

  @Override
  public boolean hasKey(KeyT key) {
    checkDirectory();
    return mFileCache.hasKey(key);
  }

  @Override
  public boolean probe(KeyT key) {
    checkDirectory();
    return mFileCache.probe(key);
  }

  @Override
  public Resource insert(KeyT key, WriterCallback callback) {
    checkDirectory();
    return mFileCache.insert(key, callback);
  }

  @Override
  public Resource insert(KeyT key, InputStream inputStream) {
    checkDirectory();
    return mFileCache.insert(key, inputStream);
  }

  @Override
  public void clearOldEntries() {
    checkDirectory();
    mFileCache.clearOldEntries();
  }

  @Override
  public void clearAll() {
    checkDirectory();
    mFileCache.clearAll();
  }

  @Override
  public synchronized void registerWith(CacheSyndicator syndicator) {
    // Caches in an external directory are not registered with the syndicator.
    if (!mCacheDirectorySupplier.isExternalDirectory()) {
      // Drops any earlier registration so the underlying cache is not left registered with a
      // previous syndicator.
      if (mCacheSyndicator != null) {
         unregisterFrom(mCacheSyndicator);
      }
      // Brings mFileCache up to date, so the cache that gets registered matches the current
      // directory.
      checkDirectory();
      mCacheSyndicator = syndicator;
      registerUnderlyingCache();
    }
  }

  @Override
  public synchronized void unregisterFrom(CacheSyndicator syndicator) {
    // The argument is not used; the stored syndicator is the one unregistered from.
    unregisterUnderlyingCache();
    mCacheSyndicator = null;
  }

  /**
   * This helper and the one below do nothing until registerWith has stored a syndicator, which
   * never happens while the supplier reports an external directory.
   */
  private void registerUnderlyingCache() {
    if (mCacheSyndicator != null) {
      mFileCache.registerWith(mCacheSyndicator);
    }
  }

  private void unregisterUnderlyingCache() {
    if (mCacheSyndicator != null) {
      mFileCache.unregisterFrom(mCacheSyndicator);
    }
  }

  @Override
  public void generatePeriodicEvents(String cacheName, HoneyClientEvent event) {
    checkDirectory();
    mFileCache.generatePeriodicEvents(cacheName, event);
  }
}

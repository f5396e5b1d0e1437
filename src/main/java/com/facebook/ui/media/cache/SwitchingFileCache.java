/*
 * Combines a preferred and a fallback FileCache. Lookups try the preferred cache first, then the
 * fallback, so entries written to either can be found. Inserts go to the preferred cache while it
 * is enabled and to the fallback otherwise. Clearing, registration and periodic events are passed
 * on to both.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;

import java.io.InputStream;

/**
 * A {@link FileCache} that delegates to one of two possible caches.
 */
public class SwitchingFileCache<KeyT extends MediaCacheKey,
                                Resource extends BinaryResource>
    implements FileCache<KeyT, Resource> {

  /**
   * The preferred cache implementation.
   */
  private FileCache<KeyT, ? extends Resource> mPreferredCache;

  /** A fallback cache implementation. */
  private FileCache<KeyT, ? extends Resource> mFallbackCache;

  /**
   * The fallback cache comes first in the argument list, before the preferred one.
   */
  public SwitchingFileCache(
      FileCache<KeyT, ? extends Resource> fallbackCache,
      FileCache<KeyT, ? extends Resource> preferredCache) {
    mFallbackCache = fallbackCache;
    mPreferredCache = preferredCache;
  }

  @Override
  public boolean isEnabled() {
    // Reports enabled as long as either delegate is enabled.
    return mPreferredCache.isEnabled() || mFallbackCache.isEnabled();
  }

  @Override
  public Resource getResource(KeyT key) {
    Resource resource = mPreferredCache.getResource(key);
    if (resource == null) {
      // A null from the preferred cache counts as a miss, and the fallback is then consulted.
      resource = mFallbackCache.getResource(key);
    }
    return resource;
  }

  @Override
  public byte[] getMetadata(KeyT key) {
    // Returns an empty array for every key, without consulting either cache.
    return new byte[0];
  }

  @Override
  public boolean hasKey(KeyT key) {
    return mPreferredCache.hasKey(key) || mFallbackCache.hasKey(key);
  }

  @Override
  public boolean probe(KeyT key) {
    return mPreferredCache.probe(key) || mFallbackCache.probe(key);
  }

  @Override
  public Resource insert(KeyT key, WriterCallback callback) {
    // The check runs on each insert, so writes switch to the fallback whenever the preferred cache
    // is disabled.
    return mPreferredCache.isEnabled() ? mPreferredCache.insert(key, callback) :
        mFallbackCache.insert(key, callback);
  }

  @Override
  public Resource insert(KeyT key, InputStream is) {
    return mPreferredCache.isEnabled() ? mPreferredCache.insert(key, is) :
        mFallbackCache.insert(key, is);
  }

  @Override
  public void clearOldEntries() {
    mPreferredCache.clearOldEntries();
    mFallbackCache.clearOldEntries();
  }

  @Override
  public void clearAll() {
    mPreferredCache.clearAll();
    mFallbackCache.clearAll();
  }

  @Override
  public void registerWith(CacheSyndicator cacheSyndicator) {
    mPreferredCache.registerWith(cacheSyndicator);
    mFallbackCache.registerWith(cacheSyndicator);
  }

  @Override
  public void unregisterFrom(CacheSyndicator cacheSyndicator) {
    mPreferredCache.unregisterFrom(cacheSyndicator);
    mFallbackCache.unregisterFrom(cacheSyndicator);
  }

  @Override
  public void generatePeriodicEvents(String cacheName, HoneyClientEvent honeyEvent) {
    // Both caches report into the same event, told apart by the "_int" suffix for the fallback and
    // "_ext" for the preferred cache.
    mFallbackCache.generatePeriodicEvents(cacheName + "_int", honeyEvent);
    mPreferredCache.generatePeriodicEvents(cacheName + "_ext", honeyEvent);
  }
}

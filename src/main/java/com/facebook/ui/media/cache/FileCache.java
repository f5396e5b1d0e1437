package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;

import java.io.InputStream;

/**
 * File caching interface.
 * <p/>
 * This interface is used to manage a volume of files. The primary aim of the
 * implementation is to serve as an on-disk cache.
 */
public interface FileCache<KeyT extends MediaCacheKey, Resource extends BinaryResource> {
  /**
   * Return whether this cache is enabled as configured.
   */
  boolean isEnabled();

  /**
   * Retrieve the {@link Resource} associated with the supplied key.
   *
   * @param key file cache key
   * @return The retrieved resource object, or null.
   */
  Resource getResource(KeyT key);

  /**
   * Retrieve the metadata associated with the key.
   *
   * @return metadata, or null if key does not exist, or associated metadata is null
   */
  byte[] getMetadata(KeyT key);

  /**
   * Determine if a {@link Resource} for this key is currently available.
   */
  boolean hasKey(KeyT key);

  /**
   * Probe the cache and return true if the key exists, and hasn't been
   * evicted due to internal storage decisions.
   */
  boolean probe(KeyT key);

  /**
   * Insert an {@link Resource} for the given key, with content supplied by the writer.
   *
   * @param key      The key to use for lookups, etc.
   * @param writer   Writes the file content and its metadata.
   * @return  The inserted resource object.
   */
  Resource insert(KeyT key, WriterCallback writer);

  /**
   * Insert an {@link Resource} for the given key.
   * <p/>
   * This will *copy* the input stream.
   *
   * @param key      The key to use for lookups, etc.
   * @param stream   The input stream to read from for file content.
   * @return  The inserted resource object.
   */
  Resource insert(KeyT key, InputStream stream);

  /**
   * Remove old entries.
   */
  void clearOldEntries();

  /**
   * Delete all entries.
   */
  void clearAll();

  /**
   * Register this cache with a CacheSyndicator.
   */
  void registerWith(final CacheSyndicator syndicator);

  /**
   * Unregister this cache from a CacheSyndicator.
   */
  void unregisterFrom(final CacheSyndicator syndicator);

  /**
   * Generate periodic events for this FileCache and all child caches.
   *
   * @param cacheName This will be used as the root of the event name
   * @param evt       A pre-allocated or reused {@link HoneyClientEvent}
   */
  void generatePeriodicEvents(final String cacheName, final HoneyClientEvent evt);
}

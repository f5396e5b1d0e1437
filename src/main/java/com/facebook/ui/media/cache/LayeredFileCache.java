/*
 * Combines an internal file cache with an external one. Writes go to the internal cache and are
 * then copied to the external cache on the executor. Reads come from the internal cache and, on a
 * miss, pull the entry from the external cache into the internal one before returning it. External
 * reads and copies happen only while the external cache reports itself enabled, but hasKey, probe
 * and getMetadata consult it either way. Maintenance, registration and event calls go to both
 * layers, internal first.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.common.binaryresource.FileBinaryResource;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import junit.framework.Assert;

/**
 * File cache that keeps entries in an internal cache and mirrors them to an external cache.
 */
public class LayeredFileCache<KeyT extends MediaCacheKey>
    implements FileCache<KeyT, FileBinaryResource> {

  private static final String TAG = LayeredFileCache.class.getName();

  private final FileCache<KeyT, ? extends FileBinaryResource> mInternalCache;
  private final FileCache<KeyT, ? extends BinaryResource> mExternalCache;
  private final ExecutorService mExecutorService;
  private final FbErrorReporter mErrorReporter;

  public LayeredFileCache(
      final FileCache<KeyT, ? extends FileBinaryResource> internalCache,
      final FileCache<KeyT, ? extends BinaryResource> externalCache,
      final ExecutorService executorService,
      final FbErrorReporter errorReporter) {
    mInternalCache = internalCache;
    mExternalCache = externalCache;
    mExecutorService = executorService;
    mErrorReporter = errorReporter;
  }

  public boolean isEnabled() {
    // external cache doesn't need to be enabled
    return mInternalCache.isEnabled();
  }

  /*
   * On an internal miss this may synchronously copy the entry from the external cache
   * into the internal cache.
   */
  public FileBinaryResource getResource(final KeyT key) {
    return ensureInternal(key);
  }

  public byte[] getMetadata(final KeyT key) {
    // Internal metadata wins; the external cache is asked only when the internal one returns null.
    byte[] result = mInternalCache.getMetadata(key);
    if (result == null) {
      result = mExternalCache.getMetadata(key);
    }
    return result;
  }

  public boolean hasKey(final KeyT key) {
    return mInternalCache.hasKey(key) || mExternalCache.hasKey(key);
  }

  public boolean probe(final KeyT key) {
    // Both probes run, without short-circuiting, so the external layer is probed even when the
    // internal one hits.
    boolean probeInternal = mInternalCache.probe(key);
    boolean probeExternal = mExternalCache.probe(key);
    return probeInternal || probeExternal;
  }

  public FileBinaryResource insert(final KeyT key, final WriterCallback callback) {
    // insert to internal and copy to external in the background
    final FileBinaryResource resource = mInternalCache.insert(key, callback);
    // The copy is queued even when the internal insert returned null; copyToExternal then finds no
    // internal entry and copies nothing.
    enqueueCopyToExternal(key);
    return resource;
  }

  public FileBinaryResource insert(final KeyT key, final InputStream in) {
    final FileBinaryResource resource = mInternalCache.insert(key, in);
    enqueueCopyToExternal(key);
    return resource;
  }

  public void clearOldEntries() {
    mInternalCache.clearOldEntries();
    mExternalCache.clearOldEntries();
  }

  public void clearAll() {
    mInternalCache.clearAll();
    mExternalCache.clearAll();
  }

  public void registerWith(final CacheSyndicator syndicator) {
    mInternalCache.registerWith(syndicator);
    mExternalCache.registerWith(syndicator);
  }

  public void unregisterFrom(final CacheSyndicator syndicator) {
    mInternalCache.unregisterFrom(syndicator);
    mExternalCache.unregisterFrom(syndicator);
  }

  public void generatePeriodicEvents(final String cacheName, final HoneyClientEvent evt) {
    // The suffixes keep the two layers' events apart; for example, cacheName "images" gives
    // "images_int" and "images_ext".
    mInternalCache.generatePeriodicEvents(cacheName + "_int", evt);
    mExternalCache.generatePeriodicEvents(cacheName + "_ext", evt);
  }

  private FileBinaryResource ensureInternal(final KeyT key) {
    FileBinaryResource fileResource = mInternalCache.getResource(key);
    // Example: an internal miss while the external cache is enabled and holds the key re-inserts
    // the external bytes internally and returns that new internal resource, so later reads hit the
    // internal cache.
    if (fileResource == null && canUseExternal()) {
      BinaryResource binaryResource = mExternalCache.getResource(key);
      if (binaryResource != null) {
        fileResource = copyToInternal(key, binaryResource);
      }
    }
    return fileResource;
  }

  private FileBinaryResource copyToInternal(
      final KeyT key,
      final BinaryResource binaryResource) {
    try {
      // Both streams are closed in finally blocks, whether or not the insert succeeds; an
      // IOException is soft-reported and turns the read into a miss.
      InputStream resInput = (InputStream) binaryResource.getInput();
      try {
        InputStream input = new BufferedInputStream(resInput);
        try {
          return mInternalCache.insert(key, input);
        } finally {
          Closeables.closeQuietly(input);
        }
      } finally {
        Closeables.closeQuietly(resInput);
      }
    } catch (IOException e) {
      mErrorReporter.softReport(TAG + "_copyToInternal", "Failed to copy to internal", e);
      return null;
    }
  }

  private void enqueueCopyToExternal(final KeyT key) {
    if (canUseExternal()) {
      // Runs on the executor, so the caller does not wait for the copy; copyToExternal reports its
      // own IO failures.
      Future<Object> future = mExecutorService.submit(new Callable<Object>() {
        public Object call() throws Exception {
          copyToExternal(key);
          return null;
        }
      });
      Assert.assertNotNull(future);
    }
  }

  private void copyToExternal(final KeyT key) {
    try {
      // Reads the entry from the internal cache again when the copy runs, so if the entry has
      // already gone, nothing is copied.
      BinaryResource internal = mInternalCache.getResource(key);
      if (internal != null) {
        InputStream resInput = (InputStream) internal.getInput();
        try {
          mExternalCache.insert(key, resInput);
        } finally {
          Closeables.closeQuietly(resInput);
        }
      }
    } catch (IOException e) {
      mErrorReporter.softReport(TAG + "_copyToExternal", "Failed to copy to external", e);
    }
  }

  private boolean canUseExternal() {
    return mExternalCache.isEnabled();
  }
}

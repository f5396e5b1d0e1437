/*
 * Wraps a FileCache and pairs it with an ObjectEncoder so typed values can be stored and read
 * back. Every FileCache operation passes straight through to the wrapped cache. getMedia decodes
 * the resource the cache returns, and insert with a value writes through the encoder into the
 * cache's output stream.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A disk cache specialized to work with {@link MediaCacheKey}.
 */
public class DiskCache<KEY extends MediaCacheKey, VALUE, RES extends BinaryResource>
    implements FileCache<KEY, RES> {
  /**
   * The cache may return a subtype of RES and the encoder accepts any supertype, so a returned
   * resource can always be handed to the encoder.
   */
  private FileCache<KEY, ? extends RES> mFileCache;
  private ObjectEncoder<KEY, VALUE, ? super RES> mObjectEncoder;

  public DiskCache(
      FileCache<KEY, ? extends RES> fileCache,
      ObjectEncoder<KEY, VALUE, ? super RES> objectEncoder) {
    mFileCache = fileCache;
    mObjectEncoder = objectEncoder;
  }

  @Override
  public boolean isEnabled() {
    return mFileCache.isEnabled();
  }

  @Override
  public void clearOldEntries() {
    mFileCache.clearOldEntries();
  }

  @Override
  public void clearAll() {
    mFileCache.clearAll();
  }

  @Override
  public RES getResource(KEY key) {
    return mFileCache.getResource(key);
  }

  /**
   * Returns null both on a miss and when decoding throws IOException, so callers cannot tell the
   * two cases apart.
   */
  public VALUE getMedia(KEY key) {
    RES resource = mFileCache.getResource(key);
    if (resource != null) {
      try {
        return mObjectEncoder.decodeValueFromResource(key, resource);
      } catch (IOException e) {
        // Unable to read resource
      }
    }
    return null;
  }

  @Override
  public byte[] getMetadata(KEY key) {
    return mFileCache.getMetadata(key);
  }

  @Override
  public boolean hasKey(KEY key) {
    return mFileCache.hasKey(key);
  }


  public RES insert(final KEY key, final VALUE value) {
    return mFileCache.insert(key, new WriterCallback() {
      @Override
      public void write(OutputStream os, OutputStream metadataOs) throws IOException {
        mObjectEncoder.encodeValueIntoStream(key, value, os);
      }
    });
  }

  @Override
  public RES insert(KEY key, WriterCallback writerCallback) {
    return mFileCache.insert(key, writerCallback);
  }

  @Override
  public RES insert(KEY key, InputStream inputStream) {
    return mFileCache.insert(key, inputStream);
  }

  @Override
  public boolean probe(KEY key) {
    return mFileCache.probe(key);
  }

  @Override
  public void registerWith(CacheSyndicator syndicator) {
    mFileCache.registerWith(syndicator);
  }

  @Override
  public void unregisterFrom(CacheSyndicator syndicator) {
    mFileCache.unregisterFrom(syndicator);
  }

  @Override
  public void generatePeriodicEvents(String counterType, HoneyClientEvent period) {
    mFileCache.generatePeriodicEvents(counterType, period);
  }
}

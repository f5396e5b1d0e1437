package com.facebook.ui.media.cache;

import android.net.Uri;

/**
 * A base class for a cache key stored by {@link MediaCache}.
 * If you wish to store a special kind of media in the cache, you will need
 * to implement your own key for that specific media type.
 * <p/>
 * {@link #getFileCacheKey()} provides the key used by the file cache.
 */
public abstract class MediaCacheKey {
  public abstract String getFileCacheKey();
  public abstract Uri getDebugUri();
  /**
   * Declared abstract so every key type must define its own equality and hash code.
   */
  public abstract boolean equals(Object o);
  public abstract int hashCode();
}

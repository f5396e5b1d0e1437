/*
 * Wraps a non-null URI string as a cache key, using the string itself as the file cache key, so
 * equal URIs map to the same stored files; equality and hashing follow the string.
 */
package com.facebook.ui.media.cache;

import android.net.Uri;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * An implementation of {@code MediaCacheKey} for simple HTTP-hosted media.
 */
public class SimpleHttpMediaCacheKey extends MediaCacheKey {
  private final String mUri;

  public SimpleHttpMediaCacheKey(String uri) {
    mUri = Preconditions.checkNotNull(uri);
  }

  @Override
  public Uri getDebugUri() {
    return Uri.parse(mUri);
  }

  @Override
  public String getFileCacheKey() {
    return mUri;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same class, so a subclass instance never equals this one.
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }
    SimpleHttpMediaCacheKey key = (SimpleHttpMediaCacheKey) o;
    return Objects.equal(mUri, key.mUri);
  }

  @Override
  public int hashCode() {
    return mUri.hashCode();
  }
}

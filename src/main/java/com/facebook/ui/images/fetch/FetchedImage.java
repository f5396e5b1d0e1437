/*
 * Carries a fetch's key, its image and the source it was found in. These are set once through the
 * builder and only read afterwards.
 */
package com.facebook.ui.images.fetch;

import com.facebook.ui.images.cache.CachedImage;
import com.facebook.ui.images.cache.ImageCacheKey;

import javax.annotation.Nullable;

/**
 * The result of a fetch: the image of the key, and where it came from.
 */
public class FetchedImage {
  /**
   * The order follows the default handler's lookup: memory first, then the cache's files, then the
   * network.
   */
  public enum Source {
    MEMORY_CACHE,
    /** The image cache's files. */
    CACHE,
    NETWORK,
  }

  private final ImageCacheKey mCacheKey;
  /**
   * Null when setImage was never called or was given null; callers check before use.
   */
  @Nullable private final CachedImage mImage;
  private final Source mSource;

  /**
   * Fields are copied out of the builder, so setting a builder again does not change a
   * FetchedImage already built from it.
   */
  private FetchedImage(Builder builder) {
    mCacheKey = builder.mCacheKey;
    mImage = builder.mImage;
    mSource = builder.mSource;
  }

  public static Builder newBuilder(ImageCacheKey cacheKey) {
    return new Builder(cacheKey);
  }

  public ImageCacheKey getCacheKey() {
    return mCacheKey;
  }

  @Nullable
  public CachedImage getImage() {
    return mImage;
  }

  public Source getSource() {
    return mSource;
  }

  public static class Builder {
    private final ImageCacheKey mCacheKey;
    private CachedImage mImage;
    /**
     * Stays null unless setSource is called; build checks neither this nor the image.
     */
    private Source mSource;

    private Builder(ImageCacheKey cacheKey) {
      mCacheKey = cacheKey;
    }

    public Builder setImage(CachedImage image) {
      mImage = image;
      return this;
    }

    public Builder setSource(Source source) {
      mSource = source;
      return this;
    }

    public FetchedImage build() {
      return new FetchedImage(this);
    }
  }
}

package com.facebook.ui.images.fetch;

import android.net.Uri;

import com.facebook.ui.images.base.MultiSizeImageUris;
import com.facebook.ui.images.cache.ImageCacheKey;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

/**
 * What to fetch: the image's URL, the other sizes of it when there are some, the options it is
 * decoded and cached with, and whether a slow connection may take a lower resolution instead.
 */
public class FetchImageParams {
  private final Uri mUrl;
  @Nullable private final MultiSizeImageUris mMultiSizeImageUris;
  private final ImageCacheKey.Options mCacheOptions;
  private final boolean mLoadLowerResolutionOnSlowConnection;

  private FetchImageParams(Builder builder) {
    mUrl = Preconditions.checkNotNull(builder.mUrl);
    mMultiSizeImageUris = builder.mMultiSizeImageUris;
    mCacheOptions = builder.mCacheOptions;
    mLoadLowerResolutionOnSlowConnection = builder.mLoadLowerResolutionOnSlowConnection;
  }

  public static Builder newBuilder(Uri url) {
    return new Builder(url);
  }

  /**
   * A builder for another URL of the image that keeps the options of the given params.
   */
  public static Builder newBuilder(
      Uri url, @Nullable MultiSizeImageUris multiSizeImageUris, FetchImageParams params) {
    Builder builder = new Builder(url);
    builder.mMultiSizeImageUris = multiSizeImageUris;
    builder.mCacheOptions = params.mCacheOptions;
    builder.mLoadLowerResolutionOnSlowConnection = params.mLoadLowerResolutionOnSlowConnection;
    return builder;
  }

  public Uri getUrl() {
    return mUrl;
  }

  @Nullable
  public MultiSizeImageUris getMultiSizeImageUris() {
    return mMultiSizeImageUris;
  }

  public ImageCacheKey.Options getCacheOptions() {
    return mCacheOptions;
  }

  public boolean loadLowerResolutionOnSlowConnection() {
    return mLoadLowerResolutionOnSlowConnection;
  }

  public ImageCacheKey getCacheKey() {
    return new ImageCacheKey(mUrl, mCacheOptions);
  }

  /**
   * The key of the image at the URL as a whole, before this fetch's decoding options apply.
   */
  public ImageCacheKey getCacheKeyForUnderlyingImage() {
    return new ImageCacheKey(mUrl, ImageCacheKey.Options.DEFAULT);
  }

  /**
   * The params of the lowest resolution of the image, or these params when it has no other sizes.
   */
  public FetchImageParams getLowResFetchOptions() {
    if (mMultiSizeImageUris == null) {
      return this;
    }
    return newBuilder(mMultiSizeImageUris.getLowestResolutionUri(), mMultiSizeImageUris, this)
        .build();
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("url", mUrl).toString();
  }

  public static class Builder {
    private final Uri mUrl;
    private MultiSizeImageUris mMultiSizeImageUris;
    private ImageCacheKey.Options mCacheOptions = ImageCacheKey.Options.DEFAULT;
    private boolean mLoadLowerResolutionOnSlowConnection;

    private Builder(Uri url) {
      mUrl = url;
    }

    public Builder setMultiSizeImageUris(MultiSizeImageUris multiSizeImageUris) {
      mMultiSizeImageUris = multiSizeImageUris;
      return this;
    }

    public Builder setCacheOptions(ImageCacheKey.Options cacheOptions) {
      mCacheOptions = Preconditions.checkNotNull(cacheOptions);
      return this;
    }

    public Builder setLoadLowerResolutionOnSlowConnection(boolean load) {
      mLoadLowerResolutionOnSlowConnection = load;
      return this;
    }

    public FetchImageParams build() {
      return new FetchImageParams(this);
    }
  }
}

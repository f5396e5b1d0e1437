package com.facebook.ui.images.cache;

import android.net.Uri;

import com.facebook.ui.images.base.ImageConstants;
import com.facebook.ui.media.cache.MediaCacheKey;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

/**
 * The key of an image in the image caches: its URI, and the options it is decoded with. In memory
 * each decoding is its own entry; on disk all decodings of a URI share the file of its bytes.
 */
public class ImageCacheKey extends MediaCacheKey {
  public enum ImageType {
    BITMAP,
    ANIMATED,
  }

  /**
   * How an image is decoded: the largest size wanted (or ImageConstants.UNBOUNDED_SIZE or
   * SCREEN_SIZE), how the decoder picks its scale, whether the EXIF orientation is applied, and
   * whether it is a bitmap or an animated image.
   */
  public static class Options {
    public enum DownscalingMethod {
      MemoryUsagePowerOfTwo,
      MinScaleNonPowerOfTwo,
      MaxScaleNonPowerOfTwo,
    }

    public static final DownscalingMethod DEFAULT_DOWNSCALING_METHOD =
        DownscalingMethod.MemoryUsagePowerOfTwo;

    /**
     * The whole bitmap, turned as its EXIF data says.
     */
    public static final Options DEFAULT = new Options(
        ImageConstants.UNBOUNDED_SIZE,
        ImageConstants.UNBOUNDED_SIZE,
        DEFAULT_DOWNSCALING_METHOD,
        true,
        ImageType.BITMAP);

    public final int maxWidth;
    public final int maxHeight;
    public final DownscalingMethod downscalingMethod;
    public final boolean shouldApplyOrientation;
    public final ImageType imageType;

    public Options(
        int maxWidth,
        int maxHeight,
        DownscalingMethod downscalingMethod,
        boolean shouldApplyOrientation,
        ImageType imageType) {
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      this.downscalingMethod = Preconditions.checkNotNull(downscalingMethod);
      this.shouldApplyOrientation = shouldApplyOrientation;
      this.imageType = Preconditions.checkNotNull(imageType);
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Options)) {
        return false;
      }
      Options other = (Options) o;
      return maxWidth == other.maxWidth
          && maxHeight == other.maxHeight
          && downscalingMethod == other.downscalingMethod
          && shouldApplyOrientation == other.shouldApplyOrientation
          && imageType == other.imageType;
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(
          maxWidth, maxHeight, downscalingMethod, shouldApplyOrientation, imageType);
    }
  }

  private final Uri mUri;
  private final Options mOptions;

  public ImageCacheKey(Uri uri, Options options) {
    mUri = Preconditions.checkNotNull(uri);
    mOptions = Preconditions.checkNotNull(options);
  }

  public Options getOptions() {
    return mOptions;
  }

  public ImageType getImageType() {
    return mOptions.imageType;
  }

  @Override
  public String getFileCacheKey() {
    return mUri.toString();
  }

  @Override
  public Uri getDebugUri() {
    return mUri;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ImageCacheKey)) {
      return false;
    }
    ImageCacheKey other = (ImageCacheKey) o;
    return mUri.equals(other.mUri) && mOptions.equals(other.mOptions);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mUri, mOptions);
  }

  @Override
  public String toString() {
    return mUri.toString();
  }
}

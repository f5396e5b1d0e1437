package com.facebook.ui.images.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.ui.images.webp.AnimatedImage;

import javax.annotation.Nullable;

/**
 * An image as the image caches keep it: a bitmap, or an animated image.
 */
public class CachedImage {
  @Nullable private final Bitmap mBitmap;
  @Nullable private final AnimatedImage mAnimatedImage;

  private CachedImage(@Nullable Bitmap bitmap, @Nullable AnimatedImage animatedImage) {
    mBitmap = bitmap;
    mAnimatedImage = animatedImage;
  }

  /**
   * Null for a null bitmap, so a failed decode reads as a miss.
   */
  @Nullable
  public static CachedImage create(@Nullable Bitmap bitmap) {
    return bitmap != null ? new CachedImage(bitmap, null) : null;
  }

  @Nullable
  public static CachedImage create(@Nullable AnimatedImage animatedImage) {
    return animatedImage != null ? new CachedImage(null, animatedImage) : null;
  }

  /**
   * The bitmap, or the frame shown of an animated image.
   */
  public Bitmap getBitmap() {
    return mBitmap != null ? mBitmap : mAnimatedImage.getFirstFrame();
  }

  public Drawable toDrawable(Resources resources) {
    return new BitmapDrawable(resources, getBitmap());
  }

  public int getSizeInBytes() {
    return getBitmap().getByteCount();
  }
}

package com.facebook.ui.images.webp;

import android.graphics.Bitmap;

/**
 * An animated image as {@link AnimatedImageDecoder} decodes it. Without the native WebP library
 * only the frame that Android's BitmapFactory decodes (the first) is held.
 */
public class AnimatedImage {
  private final Bitmap mFirstFrame;

  AnimatedImage(Bitmap firstFrame) {
    mFirstFrame = firstFrame;
  }

  public Bitmap getFirstFrame() {
    return mFirstFrame;
  }
}

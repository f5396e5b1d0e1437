/*
 * Static helpers that turn a stream or a file into an AnimatedImage holding one decoded bitmap;
 * the file path opens a stream, hands it to the stream path and closes it.
 */
package com.facebook.ui.images.webp;

import android.graphics.Bitmap;

import com.facebook.bitmaps.FbBitmapFactory;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes animated images (animated WebP) with what Android's BitmapFactory decodes of them.
 */
public class AnimatedImageDecoder {
  private AnimatedImageDecoder() {
  }

  public static AnimatedImage decodeFromInputStream(InputStream inputStream) throws IOException {
    Bitmap firstFrame = FbBitmapFactory.decodeStream(inputStream);
    // BitmapFactory gives null for data it cannot decode, and that becomes an IOException, so
    // callers never get an image without a frame.
    if (firstFrame == null) {
      throw new IOException("Cannot decode the animated image");
    }
    return new AnimatedImage(firstFrame);
  }

  public static AnimatedImage decodeFromFile(File file) throws IOException {
    InputStream in = new FileInputStream(file);
    try {
      return decodeFromInputStream(in);
    } finally {
      // Closed whether decoding returns or throws, so no file handle is left open.
      Closeables.closeQuietly(in);
    }
  }
}

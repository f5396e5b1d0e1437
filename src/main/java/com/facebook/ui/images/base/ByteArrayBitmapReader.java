/*
 * Reads bounds, EXIF orientation and pixels from one in-memory byte array, decoding the whole
 * array on each call.
 */
package com.facebook.ui.images.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.bitmaps.FbBitmapFactory;
import com.facebook.common.util.ExifUtil;

import java.io.IOException;

/**
 * BitmapReader implementation which reads a bitmap from a byte array.
 */
public class ByteArrayBitmapReader extends BitmapReader {
  private final byte[] mBytes;

  /**
   * The array is stored as given, not copied.
   */
  public ByteArrayBitmapReader(byte[] bytes) throws IOException {
    mBytes = bytes;
  }

  @Override
  public BitmapFactory.Options decodeBounds() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With inJustDecodeBounds set, the decode fills only outWidth and outHeight, so the returned
    // options carry the image size.
    options.inJustDecodeBounds = true;
    FbBitmapFactory.decodeByteArray(mBytes, 0, mBytes.length, options);
    return options;
  }

  @Override
  public int getOrientation() {
    return ExifUtil.getOrientation(mBytes);
  }

  @Override
  public Bitmap decodeBitmap(BitmapFactory.Options options) {
    return FbBitmapFactory.decodeByteArray(mBytes, 0, mBytes.length, options);
  }
}

package com.facebook.ui.images.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * decodeBounds, getOrientation and decodeBitmap may all be called on one reader, so each call must
 * be able to read the source again from the start.
 */
public abstract class BitmapReader {
  /**
   * Decodes the bounds of the underlying bitmap without actually decoding it.
   *
   * @throws IOException
   */
  public abstract BitmapFactory.Options decodeBounds() throws IOException;

  /**
   * Returns the Exif orientation of the underlying bitmap.
   * @throws IOException
   */
  public abstract int getOrientation() throws IOException;

  /**
   * Decodes the underlying bitmap with the specified bitmap options
   * @throws IOException
   */
  @Nullable
  public abstract Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

  /**
   * Full-size decode, with no sampling, using purgeable, input-shareable options.
   */
  @Nullable
  public Bitmap decodeBitmap() throws IOException {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPurgeable = true;
    options.inInputShareable = true;
    return decodeBitmap(options);
  }
}

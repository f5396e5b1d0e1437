/*
 * Reads bounds, EXIF orientation and pixels from a file, opening a fresh stream for each decode so
 * calls can come in any order and repeat.
 */
package com.facebook.ui.images.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.facebook.bitmaps.FbBitmapFactory;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * BitmapReader implementation which reads a bitmap from a file.
 */
public class FileBitmapReader extends BitmapReader {
  private final File mFile;

  public FileBitmapReader(File file) {
    this.mFile = file;
  }

  @Override
  public BitmapFactory.Options decodeBounds() throws IOException {
    FileInputStream fis = new FileInputStream(mFile);
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
      // allocated.
      options.inJustDecodeBounds = true;

      FbBitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);

      return options;
    } finally {
      // Closing in finally releases the stream even if decoding throws, and any close error is
      // swallowed.
      Closeables.closeQuietly(fis);
    }
  }

  @Override
  public int getOrientation() throws IOException {
    ExifInterface exif = new ExifInterface(mFile.getPath());
    // Files without an orientation tag report ORIENTATION_NORMAL, so callers leave them unrotated.
    return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
  }

  @Override
  public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
    FileInputStream fis = new FileInputStream(mFile);
    try {
      return FbBitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
    } finally {
      Closeables.closeQuietly(fis);
    }
  }
}

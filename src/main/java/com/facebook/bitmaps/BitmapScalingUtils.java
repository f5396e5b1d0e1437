package com.facebook.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.google.common.io.Closeables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes, scales, rotates and writes bitmaps; {@link BitmapStaticUtils} calls one shared
 * instance. Orientations are clockwise degrees, applied only when rotate is set.
 */
public class BitmapScalingUtils {

  /**
   * Compressed image data, in memory or behind a URI that a ContentResolver opens.
   */
  public static class ImageSource {
    private final byte[] mData;
    private final Uri mUri;

    public ImageSource(byte[] data) {
      mData = data;
      mUri = null;
    }

    public ImageSource(Uri uri) {
      mData = null;
      mUri = uri;
    }

    InputStream open(Context context) throws IOException {
      if (mData != null) {
        return new ByteArrayInputStream(mData);
      }
      InputStream in = context.getContentResolver().openInputStream(mUri);
      if (in == null) {
        throw new IOException("Cannot open " + mUri);
      }
      return in;
    }
  }

  /**
   * Reads only the header; -1 by -1 for a file that cannot be decoded.
   */
  public Dimension getBitmapDimension(String filename) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    FbBitmapFactory.decodeFile(filename, options);
    return new Dimension(options.outWidth, options.outHeight);
  }

  public Bitmap decodeFile(String filename)
      throws BitmapOutOfMemoryException, BitmapDecodeException {
    return decodeFile(filename, null);
  }

  public Bitmap decodeFile(String pathName, BitmapFactory.Options options)
      throws BitmapOutOfMemoryException, BitmapDecodeException {
    try {
      Bitmap bitmap = FbBitmapFactory.decodeFile(pathName, options);
      if (bitmap == null) {
        throw new BitmapDecodeException();
      }
      return bitmap;
    } catch (OutOfMemoryError e) {
      throw new BitmapOutOfMemoryException(e);
    }
  }

  /**
   * Decodes only the region of the file, subsampled by the power of two that keeps it at least
   * the view's size, then rotates it.
   */
  public Bitmap decodeAndScaleImageRegion(
      Uri photoUri, Rect decodeRegion, int orientation, int viewWidth, int viewHeight,
      boolean rotate) throws IOException {
    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(photoUri.getPath(), false);
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize =
          sampleSizeToFit(decodeRegion.width(), decodeRegion.height(), viewWidth, viewHeight);
      Bitmap bitmap = decoder.decodeRegion(decodeRegion, options);
      if (bitmap == null) {
        throw new IOException("Cannot decode a region of " + photoUri);
      }
      return rotateBitmap(bitmap, orientation, rotate);
    } finally {
      decoder.recycle();
    }
  }

  /**
   * Scales the image of a content or file URI to fit maxWidth by maxHeight, turned by the
   * orientation its EXIF data gives.
   */
  public Bitmap scaleImage(Context context, Uri photoUri, int maxWidth, int maxHeight,
      boolean rotate)
      throws BitmapIOException, BitmapOutOfMemoryException, BitmapDecodeException {
    try {
      int orientation = 0;
      if ("file".equals(photoUri.getScheme())) {
        orientation = toDegrees(new ExifInterface(photoUri.getPath()).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
      }
      return scaleImage(context, new ImageSource(photoUri), orientation, maxWidth, maxHeight,
          rotate);
    } catch (IOException e) {
      throw new BitmapIOException(e);
    }
  }

  /**
   * Decodes the image subsampled by a power of two, then scales it down, keeping its aspect
   * ratio, to fit maxWidth by maxHeight (sides before rotation), and rotates it.
   */
  public Bitmap scaleImage(Context context, ImageSource source, int orientation,
      int maxWidth, int maxHeight, boolean rotate)
      throws IOException, BitmapOutOfMemoryException, BitmapDecodeException {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    decodeStream(context, source, bounds);
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sampleSizeToFit(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
    try {
      Bitmap bitmap = decodeStream(context, source, options);
      if (bitmap == null) {
        throw new BitmapDecodeException();
      }
      Dimension fit =
          BitmapStaticUtils.fit(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
      if (fit.width != bitmap.getWidth() || fit.height != bitmap.getHeight()) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, fit.width, fit.height, true);
        bitmap.recycle();
        bitmap = scaled;
      }
      return rotateBitmap(bitmap, orientation, rotate);
    } catch (OutOfMemoryError e) {
      throw new BitmapOutOfMemoryException(e);
    }
  }

  /**
   * Returns the bitmap itself when it is not to be rotated.
   */
  public Bitmap rotateBitmap(Bitmap bitmap, int orientation, boolean rotate) {
    if (!rotate || orientation % 360 == 0) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(orientation);
    return Bitmap.createBitmap(
        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  public void writeBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
      File out) throws BitmapException {
    FileOutputStream stream = null;
    try {
      stream = new FileOutputStream(out);
      if (!bitmap.compress(format, quality, stream)) {
        throw new BitmapException("Could not compress the bitmap into " + out);
      }
    } catch (IOException e) {
      throw new BitmapIOException(e);
    } finally {
      Closeables.closeQuietly(stream);
    }
  }

  private static Bitmap decodeStream(
      Context context, ImageSource source, BitmapFactory.Options options) throws IOException {
    InputStream in = source.open(context);
    try {
      return FbBitmapFactory.decodeStream(in, null, options);
    } finally {
      Closeables.closeQuietly(in);
    }
  }

  private static int toDegrees(int exifOrientation) {
    switch (exifOrientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;
      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;
      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;
      default:
        return 0;
    }
  }

  /**
   * The largest power of two that still leaves both sides at least the given size (1 if they are
   * already smaller).
   */
  private static int sampleSizeToFit(int width, int height, int maxWidth, int maxHeight) {
    int sampleSize = 1;
    while (maxWidth > 0 && maxHeight > 0
        && width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
      sampleSize *= 2;
    }
    return sampleSize;
  }
}

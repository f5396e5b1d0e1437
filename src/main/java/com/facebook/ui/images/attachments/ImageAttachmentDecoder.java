package com.facebook.ui.images.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.facebook.debug.log.BLog;
import com.facebook.ui.images.base.BitmapReader;
import com.facebook.ui.images.base.ByteArrayBitmapReader;
import com.facebook.ui.images.base.FileBitmapReader;
import com.facebook.ui.images.base.ImageConstants;
import com.facebook.ui.images.cache.ImageCacheKey;
import com.facebook.ui.media.attachments.MediaAttachment;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 *  This class is responsible for converting a MediaAttachment -- which in a way
 *  is an opaque blob of bytes as far as we know (and in reality is a file or
 *  a chunk of memory in memory) -- in to a nice bitmap for use in the app.
 */
public class ImageAttachmentDecoder {
  private static final Class<?> TAG = ImageAttachmentDecoder.class;

  public enum ImageOrientationProcessing {
    /**
     * If the image is tagged with an EXIF orientation tag, ignore it and produce an unrotated
     * bitmap.
     */
    NO_ORIENTATION,
    /**
     * If the image is tagged with an EXIF orientation tag, rotate it to the correct orientation in
     * the returned bitmap.
     */
    APPLY_ORIENTATION,
  }

  private final Context mContext;

  @Inject
  public ImageAttachmentDecoder(Context context) {
    mContext = context;
  }

  public Bitmap decodeAttachment(MediaAttachment mediaAttachment) {
    // Both dimensions are bounded by the screen, so the scale factor comes from the display
    // metrics.
    return decodeAttachment(mediaAttachment, ImageConstants.SCREEN_SIZE);
  }

  public Bitmap decodeAttachment(MediaAttachment mediaAttachment, int sizeToDecodeTo) {
    return decodeAttachment(mediaAttachment, sizeToDecodeTo, sizeToDecodeTo);
  }

  public Bitmap decodeAttachment(
      MediaAttachment mediaAttachment, int widthToDecodeTo, int heightToDecodeTo) {
    // Defaults: not purgeable, default downscaling method, EXIF orientation applied.
    return decodeAttachment(
        mediaAttachment, widthToDecodeTo, heightToDecodeTo, false,
        ImageCacheKey.Options.DEFAULT_DOWNSCALING_METHOD,
        ImageOrientationProcessing.APPLY_ORIENTATION);
  }

  public Bitmap decodeAttachment(MediaAttachment mediaAttachment,
      int widthToDecodeTo,
      int heightToDecodeTo,
      boolean isBitmapPurgeable,
      ImageCacheKey.Options.DownscalingMethod downscalingMethod,
      ImageOrientationProcessing imageOrientationProcessing) {

    Bitmap bitmap;
    try {
      BitmapReader bitmapReader = createBitmapReader(mediaAttachment);
      int inSampleSize = 1;

      // The bounds are read only when at least one dimension is bounded. With both unbounded, the
      // image is decoded at full size with inSampleSize 1.
      if (widthToDecodeTo != ImageConstants.UNBOUNDED_SIZE
          || heightToDecodeTo != ImageConstants.UNBOUNDED_SIZE) {
        BitmapFactory.Options bitmapOptions = bitmapReader.decodeBounds();
        inSampleSize = getScaleFactor(
            widthToDecodeTo, heightToDecodeTo, bitmapOptions.outWidth, bitmapOptions.outHeight,
            downscalingMethod);
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = inSampleSize;

      // Purgeable and input-shareable are set only on request. Otherwise the BitmapFactory
      // defaults apply.
      if (isBitmapPurgeable) {
        options.inPurgeable = true;
        options.inInputShareable = true;
      }

      bitmap = bitmapReader.decodeBitmap(options);
      // A failed decode stays null, and the orientation is read only after a successful decode.
      if (bitmap == null) {
        bitmap = null;
      } else if (imageOrientationProcessing == ImageOrientationProcessing.APPLY_ORIENTATION) {
        int orientation = bitmapReader.getOrientation();
        bitmap = maybeRotateImage(bitmap, orientation);
      }
    } catch (IOException e) {
      // Only IOException becomes a null result. The RuntimeException for an unexpected scheme
      // reaches the caller.
      BLog.e(TAG, "Failed to decode bitmap", e);
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * Mirrored orientations are reduced to a scale of (-1, 1) followed by the rotation left in
   * orientation. Whenever a new bitmap is created, the input bitmap is recycled, so callers must
   * use only the returned one.
   */
  private Bitmap maybeRotateImage(Bitmap bitmap, int orientation) {
    if (orientation == ExifInterface.ORIENTATION_NORMAL
        || orientation == ExifInterface.ORIENTATION_UNDEFINED) {
      // No transformation needed, just return the unmodified bitmap
      return bitmap;
    }
    Matrix matrix = new Matrix();
    if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL) {
      matrix.postScale(-1f, 1f);
      orientation = ExifInterface.ORIENTATION_NORMAL;
    } else if (orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
      matrix.postScale(-1f, 1f);
      orientation = ExifInterface.ORIENTATION_ROTATE_90;
    } else if (orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
      matrix.postScale(-1f, 1f);
      orientation = ExifInterface.ORIENTATION_ROTATE_270;
    } else if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
      matrix.postScale(-1f, 1f);
      orientation = ExifInterface.ORIENTATION_ROTATE_180;
    }
    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      matrix.postRotate(180);
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      matrix.postRotate(90);
    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      matrix.postRotate(270);
    }
    Bitmap newBitmap = Bitmap.createBitmap(
        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    // createBitmap can hand back the same instance. Recycling it then would destroy the result.
    if (newBitmap != bitmap) { // Check if the image has actually been rotated or if a new bitmap
      // has been returned.
      bitmap.recycle();
    }
    return newBitmap;
  }

  /**
   * SCREEN_SIZE is replaced by the display's pixels. UNBOUNDED_SIZE is replaced by the source
   * dimension, which gives that axis a ratio of 1.
   */
  private int getScaleFactor(int width, int height,
      int decodeWidth, int decodeHeight, ImageCacheKey.Options.DownscalingMethod downscalingMethod) {
    if (height == ImageConstants.SCREEN_SIZE) {
      height = mContext.getResources().getDisplayMetrics().heightPixels;
    } else if (height == ImageConstants.UNBOUNDED_SIZE) {
      height = decodeHeight;
    }

    if (width == ImageConstants.SCREEN_SIZE) {
      width = mContext.getResources().getDisplayMetrics().widthPixels;
    } else if (width == ImageConstants.UNBOUNDED_SIZE) {
      width = decodeWidth;
    }

    int scaleFactor = 1;
    switch (downscalingMethod) {
      case MemoryUsagePowerOfTwo:
        // Keep halving the dimensions until the decoded size fits within 1.7 times the
        // target area (4 bytes per pixel).
        int maxBytesRequired = height * 17 * width * 4 / 10;

        // Worked example for a 100x100 target: the limit is 100*17*100*4/10 = 68000. A 400x400
        // source needs 640000 bytes. Scale 2 gives 160000 and scale 4 gives 40000, so 4 is
        // returned. Each doubling quarters the byte count.
        int totalBytesRequired = decodeHeight * decodeWidth * 4; // 4 bytes per pixel.
        while (totalBytesRequired > maxBytesRequired) {
          scaleFactor = scaleFactor * 2;
          totalBytesRequired = totalBytesRequired / 4;
        }
        break;
      case MinScaleNonPowerOfTwo:
        // Floor of the smaller ratio. For a 1000x500 source and a 300x300 target, min(3, 1) = 1. A
        // source smaller than the target gives 0, which BitmapFactory treats as 1.
        scaleFactor = (int) Math.min(
            Math.floor(((double) decodeWidth / width)),
            Math.floor(((double) decodeHeight / height)));
        break;
      // Floor of the larger ratio. The same 1000x500 into 300x300 gives max(3, 1) = 3.
      case MaxScaleNonPowerOfTwo:
        scaleFactor = (int) Math.max(
            Math.floor(((double) decodeWidth / width)),
            Math.floor(((double) decodeHeight / height)));
        break;
    }
    return scaleFactor;
  }

  /**
   * A FILE URI is read from its path. CONTENT is loaded fully into memory as bytes. Any other
   * scheme throws RuntimeException.
   */
  private BitmapReader createBitmapReader(MediaAttachment mediaAttachment) throws IOException {
    BitmapReader bitmapReader;

    switch (mediaAttachment.getScheme()) {
    case FILE:
      bitmapReader = new FileBitmapReader(new File(mediaAttachment.getResource().getUri().getPath()));
      break;
    case CONTENT:
      bitmapReader = new ByteArrayBitmapReader(mediaAttachment.getBytes());
      break;
    default:
      throw new RuntimeException("unexpected scheme: " + mediaAttachment.getScheme());
    }
    return bitmapReader;
  }
}

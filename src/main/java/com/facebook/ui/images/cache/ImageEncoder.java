/*
 * Converts cached images between stored bytes and in-memory CachedImage values, choosing bitmap or
 * animated handling from the key's image type. Bitmaps are written as PNG when they carry alpha
 * and as JPEG at quality 95 otherwise. A file-backed resource is read through decodeValueFromFile,
 * which runs the file through the media attachment pipeline so the key's size limits, downscaling
 * method and orientation flag apply. Other resources go to the base class, and raw streams are
 * decoded without those options. The three injected collaborators are used only on that file path.
 */
package com.facebook.ui.images.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.common.binaryresource.FileBinaryResource;
import com.facebook.common.util.StreamUtil;
import com.facebook.debug.log.BLog;
import com.facebook.ui.images.attachments.ImageAttachmentDecoder;
import com.facebook.ui.images.attachments.ImageAttachmentDecoder.ImageOrientationProcessing;
import com.facebook.ui.images.base.ByteArrayBitmapReader;
import com.facebook.ui.images.cache.ImageCacheKey.Options.DownscalingMethod;
import com.facebook.ui.images.webp.AnimatedImage;
import com.facebook.ui.images.webp.AnimatedImageDecoder;
import com.facebook.ui.media.attachments.MediaAttachment;
import com.facebook.ui.media.attachments.MediaAttachmentFactory;
import com.facebook.ui.media.attachments.MediaResource;
import com.facebook.ui.media.attachments.MediaResourceFactory;
import com.facebook.ui.media.cache.BaseObjectEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

public class ImageEncoder extends BaseObjectEncoder<ImageCacheKey, CachedImage> {

  /**
   * JPEG quality on the 0 to 100 scale, used for bitmaps without alpha; the PNG branch ignores it.
   */
  private static final int IMAGE_COMPRESSION_QUALITY = 95;

  /**
   * Log tag for failures while decoding animated image files.
   */
  private static final Class<?> TAG = ImageEncoder.class;

  private final MediaAttachmentFactory mMediaAttachmentFactory;
  private final ImageAttachmentDecoder mImageAttachmentDecoder;
  private final MediaResourceFactory mMediaResourceFactory;

  @Inject
  public ImageEncoder(
      MediaAttachmentFactory mediaAttachmentFactory,
      ImageAttachmentDecoder imageAttachmentDecoder,
      MediaResourceFactory mediaResourceFactory) {
    mMediaAttachmentFactory = mediaAttachmentFactory;
    mImageAttachmentDecoder = imageAttachmentDecoder;
    mMediaResourceFactory = mediaResourceFactory;
  }

  @Override
  public CachedImage decodeValueFromResource(ImageCacheKey key, BinaryResource resource)
      throws IOException {
    // A file-backed resource lets decoding read the file directly with the key's size and
    // orientation options; any other resource is left to the base class.
    if (resource instanceof FileBinaryResource) {
      return decodeValueFromFile(key, ((FileBinaryResource) resource).getFile());
    }
    return super.decodeValueFromResource(key, resource);
  }

  @Override
  public CachedImage decodeValueFromStream(ImageCacheKey key, InputStream inputStream)
      throws IOException {
    // Stays null when the key's image type matches neither case.
    CachedImage decodedImage = null;
    switch (key.getImageType()) {
      case BITMAP:
        // The whole stream is buffered into memory so the bitmap can be decoded from a byte array;
        // the key's size limits are not applied on this path.
        byte[] compressedBytes = StreamUtil.getBytesFromStream(inputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With shareable input, the decoder may keep a reference to compressedBytes instead of
        // copying them.
        options.inInputShareable = true;
        options.inPurgeable = true;
        Bitmap bitmap = new ByteArrayBitmapReader(compressedBytes).decodeBitmap(options);
        decodedImage = CachedImage.create(bitmap);
        break;
      case ANIMATED:
        AnimatedImage animatedImage =
            AnimatedImageDecoder.decodeFromInputStream(inputStream);
        decodedImage = CachedImage.create(animatedImage);
        break;
    }
    return decodedImage;
  }

  @Override
  public void encodeValueIntoStream(
      ImageCacheKey key,
      CachedImage value,
      OutputStream outputStream) throws IOException {
    // A null value writes nothing to the stream.
    if (value != null) {
      ImageCacheKey.ImageType imageType = key.getImageType();
      // The key, not the value, decides which representation is written, so a BITMAP key expects
      // value.getBitmap() to hold the image.
      if (imageType == ImageCacheKey.ImageType.BITMAP) {
        Bitmap image = value.getBitmap();
        encodeBitmapToStream(image, outputStream);
      } else if (imageType == ImageCacheKey.ImageType.ANIMATED) {
        // TODO (#2567028): Animated image encoding not implemented
        throw new UnsupportedOperationException(
            "TODO (#2567028): Animated image encoding not implemented");
      }
    }
  }

  /**
   * Lossless PNG keeps transparency, which JPEG cannot store; opaque bitmaps take the smaller
   * lossy JPEG at IMAGE_COMPRESSION_QUALITY.
   */
  private void encodeBitmapToStream(Bitmap image, OutputStream outputStream) {
    if (image.hasAlpha()) {
      // Images with alpha data are encoded as PNG, all others as JPEG.
      image.compress(CompressFormat.PNG, 100 /* quality, ignored for PNG */, outputStream);
    } else {
      image.compress(CompressFormat.JPEG, IMAGE_COMPRESSION_QUALITY, outputStream);
    }
  }

  /**
   * Unlike the stream path, the BITMAP case honors the key's maxWidth, maxHeight, downscaling
   * method and orientation flag. In the ANIMATED case an IOException is logged and null is
   * returned instead of the exception propagating.
   */
  public CachedImage decodeValueFromFile(ImageCacheKey key, File imageFile) {
    CachedImage decodedImage = null;
    switch (key.getImageType()) {
      case BITMAP:
        int maxWidth = key.getOptions().maxWidth;
        int maxHeight = key.getOptions().maxHeight;
        DownscalingMethod method = key.getOptions().downscalingMethod;
        // The key's boolean flag is mapped to the enum that the attachment decoder takes.
        ImageOrientationProcessing shouldApplyOrientation =
            (key.getOptions().shouldApplyOrientation) ? ImageOrientationProcessing.APPLY_ORIENTATION :
                ImageOrientationProcessing.NO_ORIENTATION;
        // The file is wrapped as a photo media resource and then as an attachment, the form the
        // attachment decoder consumes.
        MediaResource mediaResource = mMediaResourceFactory.newPhotoResource(imageFile);
        MediaAttachment imageAttachment = mMediaAttachmentFactory.createAttachmentOrNull(mediaResource);
        Bitmap decodedbitmap =
            mImageAttachmentDecoder.decodeAttachment(imageAttachment, maxWidth, maxHeight,
                true, method, shouldApplyOrientation);
        decodedImage = CachedImage.create(decodedbitmap);
        break;
      case ANIMATED:
        try {
          AnimatedImage animatedImage =
              AnimatedImageDecoder.decodeFromFile(imageFile);
          decodedImage = CachedImage.create(animatedImage);
        } catch (IOException e) {
          BLog.e(TAG, "Problem decoding animated image from file.");
        }
    }
    return decodedImage;
  }
}

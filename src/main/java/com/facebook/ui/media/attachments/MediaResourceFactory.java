/*
 * Builds MediaResource values for photos, videos and audio. The photo overloads that take a File
 * or Uri all end in one private static builder that sets id, type, uri and source, then tries to
 * read pixel dimensions from the file on disk. Video and audio resources get only type, source,
 * uri and, for audio, a duration; no dimensions are read for them.
 */
package com.facebook.ui.media.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.bitmaps.FbBitmapFactory;
import com.facebook.common.util.UriUtil;
import com.facebook.debug.log.BLog;

import java.io.File;

import javax.inject.Inject;

public class MediaResourceFactory {
  /**
   * Class object used as the log tag when reading dimensions fails.
   */
  private static final Class<?> TAG = MediaResourceFactory.class;

  @Inject
  public MediaResourceFactory() {
  }

  /**
   * Copies every field of the given resource, replaces the file name, and sets the source again
   * from the original.
   */
  public MediaResource newPhotoResource(MediaResource media, String fileName) {
    return MediaResource.fromMediaResource(media)
      .setFileName(fileName)
      .setSource(media.getSource())
      .build();
  }

  /**
   * Conversion toward a file-scheme Uri matters because maybeAddWidthHeight skips content-scheme
   * Uris and opens the Uri's path directly; the id is 0 and the source is the media picker.
   */
  public MediaResource newPhotoResource(Uri uri, Context context) {
    uri = UriUtil.maybeConvertUriToUriWithFileScheme(uri, context);
    return newPhotoResource(uri, 0, MediaResource.Source.MEDIA_PICKER);
  }

  public MediaResource newPhotoResource(File file) {
    return newPhotoResource(file, 0 /* no id */, MediaResource.Source.MEDIA_PICKER);
  }

  public MediaResource newPhotoResourceFromWebSearch(File file) {
    return newPhotoResource(file, 0 /* no id */, MediaResource.Source.WEB_SEARCH);
  }

  public MediaResource newPhotoResourceFromCamera(File file) {
    return newPhotoResource(file, 0 /* no id */, MediaResource.Source.CAMERA);
  }

  public MediaResource newPhotoResource(File file, long mediaTaggingId) {
    return newPhotoResource(file, mediaTaggingId, MediaResource.Source.MEDIA_PICKER);
  }

  /**
   * This is the public static entry the File overloads reach; it turns the File into a file-scheme
   * Uri before building.
   */
  public static MediaResource newPhotoResource(File file, long mediaTaggingId,
      MediaResource.Source source) {
    Uri uri = Uri.fromFile(file);
    return newPhotoResource(uri, mediaTaggingId, source);
  }

  /**
   * An id of 0 is what the File callers pass when there is no tagging id.
   */
  private static MediaResource newPhotoResource(Uri uri, long mediaTaggingId,
      MediaResource.Source source) {
    MediaResource.Builder builder = MediaResource.builder()
        .setID(mediaTaggingId)
        .setType(MediaResource.Type.PHOTO)
        .setUri(uri)
        .setSource(source);

    maybeAddWidthHeight(builder, uri);
    return builder.build();
  }

  /**
   * Only non-content Uris are read, because the path is opened as a plain file. Any exception from
   * the EXIF read or the bounds decode is logged at debug level, and the builder is left without
   * width or height.
   */
  private static void maybeAddWidthHeight(final MediaResource.Builder builder, Uri uri) {
    if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      try {
        // Re-ordering height/width for orientations that need to be flipped
        ExifInterface exif = new ExifInterface(uri.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating the pixel data.
        options.inJustDecodeBounds = true;
        FbBitmapFactory.decodeFile(uri.getPath(), options);

        // For example, a stored 4000x3000 image tagged ROTATE_90 falls to the default case and
        // gets width 3000, height 4000. Undefined, normal, 180 and the mirror flips keep the
        // stored order because they don't swap the axes.
        switch(orientation) {
          case ExifInterface.ORIENTATION_UNDEFINED:
          case ExifInterface.ORIENTATION_NORMAL:
          case ExifInterface.ORIENTATION_ROTATE_180:
          case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
          case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            builder.setWidth(options.outWidth);
            builder.setHeight(options.outHeight);
            break;
          default:
            builder.setWidth(options.outHeight);
            builder.setHeight(options.outWidth);
        }
      } catch (Exception e) {
        BLog.d(TAG, "Error when trying to load photo options: ", e);
      }
    }
  }

  public MediaResource newVideoResource(Uri uri) {
    return MediaResource.builder()
      .setType(MediaResource.Type.VIDEO)
      .setSource(MediaResource.Source.VIDEO)
      .setUri(uri)
      .build();
  }

  public MediaResource newVideoResource(File file) {
    return newVideoResource(Uri.fromFile(file));
  }

  public MediaResource newAudioResource(Uri uri, long duration) {
    return MediaResource.builder()
        .setType(MediaResource.Type.AUDIO)
        .setUri(uri)
        .setDuration(duration)
        .setSource(MediaResource.Source.AUDIO)
        .build();
  }

}

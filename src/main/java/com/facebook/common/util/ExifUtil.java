package com.facebook.common.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads EXIF data of an image held in memory.
 */
public class ExifUtil {
  private ExifUtil() {
  }

  /**
   * The EXIF orientation tag of the JPEG bytes; ORIENTATION_NORMAL when the tag is missing and
   * ORIENTATION_UNDEFINED when the bytes cannot be read.
   */
  public static int getOrientation(byte[] bytes) {
    try {
      ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
      return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    } catch (IOException e) {
      return ExifInterface.ORIENTATION_UNDEFINED;
    }
  }
}

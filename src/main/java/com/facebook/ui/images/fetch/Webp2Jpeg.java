/*
 * Native WebP-to-JPEG transcoder. The native libraries are loaded once when the class initializes,
 * and isAvailable reports whether that load succeeded.
 */
package com.facebook.ui.images.fetch;

import com.facebook.bitmaps.NativeImageLibraries;

import java.io.InputStream;
import java.io.OutputStream;

public class Webp2Jpeg {
  private static boolean LIBRARIES_LOADED;

  static {
    LIBRARIES_LOADED = NativeImageLibraries.loadLibraries();
  }

  public static boolean isAvailable() {
    return LIBRARIES_LOADED;
  }

  public static native void transcode(InputStream is, OutputStream os, int quality);
}

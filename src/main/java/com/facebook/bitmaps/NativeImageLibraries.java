/*
 * Loads the native image codec libraries under a lock and reports whether loading succeeded; later
 * callers get the cached result.
 */
package com.facebook.bitmaps;

import com.facebook.debug.log.BLog;
import com.facebook.soloader.SoLoader;

public class NativeImageLibraries {
  private static final String TAG = "NativeImageLibraries";
  private static Object sLock = new Object();
  /**
   * Cleared after the first attempt, success or failure, so a failed load is never retried.
   */
  private static Boolean sLoadLibraries = true;
  private static boolean sLibrariesLoaded = false;

  public static boolean loadLibraries() {
    synchronized (sLock) {
      if (!sLoadLibraries) {
        return sLibrariesLoaded;
      }
      // Loading is attempted only once; later calls return the first result.
      try {
        SoLoader.loadLibrary("fb_stl_shared");
        SoLoader.loadLibrary("webp");
        SoLoader.loadLibrary("fb");
        SoLoader.loadLibrary("fb_jpegturbo");
        SoLoader.loadLibrary("fb_jpegcodec");
        sLibrariesLoaded = true;
      } catch (UnsatisfiedLinkError e) {
        BLog.e(TAG, "Failed to load native lib: ", e);
        sLibrariesLoaded = false;
      }
      sLoadLibraries = false;
      return sLibrariesLoaded;
    }
  }
}

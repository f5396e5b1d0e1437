/*
 * Loads the two native libraries at most once per process and remembers whether that worked.
 * ensureLibrariesLoaded turns a failed load into a CryptoInitializationException that carries the
 * error caught during loading.
 */
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.debug.log.BLog;
import com.facebook.soloader.SoLoader;

/**
 * Handles loading correct native libraries.
 */
public class NativeLibsLoader {
  private static final String TAG = NativeLibsLoader.class.getName();

  private static boolean mShouldLoadLibraries = true;
  private static boolean mNativeLibrariesLoaded = false;
  private static Throwable loadError;

  public synchronized static boolean loadLibraries() {
    if (mShouldLoadLibraries) {
      // The flag is cleared before the attempt, so a failed load is never retried and every later
      // call returns false.
      mShouldLoadLibraries = false;
      try {
        SoLoader.loadLibrary("cryptox");
        SoLoader.loadLibrary("fb_crypto");
        mNativeLibrariesLoaded = true;
      } catch (Throwable t) {
        BLog.e(TAG, "Failed to load native lib: ", t);
        loadError = t;
      }
    }
    return mNativeLibrariesLoaded;
  }

  public static void ensureLibrariesLoaded()
      throws CryptoInitializationException {
    if (!loadLibraries()) {
      throw new CryptoInitializationException(loadError);
    }
  }
}

/*
 * Supplies a named subdirectory of the app's external cache directory, or null when the provider
 * does not allow external storage, the SD card is not mounted, or the directory cannot be
 * prepared. The resolved directory is remembered and reused until it no longer exists on disk.
 */
package com.facebook.ui.media.cache;

import android.content.Context;
import android.os.Environment;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.util.TriState;

import java.io.File;

import javax.inject.Provider;

public class ExternalCacheDirectorySupplier implements DirectorySupplier {
  private final Context mContext;
  private final String mDirectoryName;
  private final Provider<TriState> mExternalStorageAllowedProvider;
  private File mCacheDirectory;

  public ExternalCacheDirectorySupplier(Context context, String directoryName,
      Provider<TriState> externalStorageAllowedProvider, FbErrorReporter fbErrorReporter) {
    mContext = context;
    mDirectoryName = directoryName;
    mExternalStorageAllowedProvider = externalStorageAllowedProvider;
  }

  @Override
  public File get() {
    // Any provider value other than TriState.YES yields null, as does any storage state other than
    // MEDIA_MOUNTED.
    if (mExternalStorageAllowedProvider.get() != TriState.YES || !isSdMounted()) {
      return null;
    }

    // recreate the directory if it is not known yet or has disappeared
    if (mCacheDirectory == null || !mCacheDirectory.exists()) {
      File cacheDir = mContext.getExternalCacheDir();
      if (cacheDir == null) {
        cacheDir = null;
      } else {
        cacheDir = new File(cacheDir, mDirectoryName);
        // A plain file occupying the name is deleted so a directory can be created in its place.
        if (cacheDir.exists() && !cacheDir.isDirectory() && !cacheDir.delete()) {
          // exists but not a directory and failed to delete
          return null;
        }

        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
          // does not exist, failed to create
          return null;
        }
      }

      // When getExternalCacheDir returned null, null is stored here, so the next call tries again.
      mCacheDirectory = cacheDir;
    }

    return mCacheDirectory;
  }

  @Override
  public boolean isExternalDirectory() {
    return true;
  }

  private boolean isSdMounted() {
    String externalStorageState = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(externalStorageState);
  }
}

/*
 * Supplies a named subdirectory of the app's internal cache directory, creating it when needed and
 * keeping the File until it disappears.
 */
package com.facebook.ui.media.cache;

import android.content.Context;

import java.io.File;

public class CacheDirectorySupplier implements DirectorySupplier {

  private final Context mContext;
  private final String mDirectoryName;
  private File mCacheDirectory;

  public CacheDirectorySupplier(Context context, String directoryName) {
    mContext = context;
    mDirectoryName = directoryName;
  }

  @Override
  public File get() {
    // Existence is checked on every call so that a directory removed from outside is created
    // again.
    if (mCacheDirectory == null || !mCacheDirectory.exists()) {
      File cacheDirectory = new File(mContext.getCacheDir(), mDirectoryName);
      // A plain file holding the name is deleted first; after a successful delete it no longer
      // exists, so the second clause runs mkdirs. If either step fails, null is returned and the
      // field is left unchanged, so the next call retries.
      if ((cacheDirectory.exists() && !cacheDirectory.isDirectory() && !cacheDirectory.delete())
          || (!cacheDirectory.exists() && !cacheDirectory.mkdirs())) {
        return null;
      }
      mCacheDirectory = cacheDirectory;
    }
    return mCacheDirectory;
  }

  @Override
  public boolean isExternalDirectory() {
    return false;
  }
}

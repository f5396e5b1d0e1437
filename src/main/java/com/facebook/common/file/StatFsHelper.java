package com.facebook.common.file;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.facebook.common.init.INeedInit;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the free space of internal storage (the partition of the app's files directory) and of
 * external storage. Each reading re-reads the file system; init() only opens the StatFs objects
 * early, off the UI thread, and a reading before init() opens them itself.
 */
@Singleton
public class StatFsHelper implements INeedInit {

  public enum StorageType {
    INTERNAL,
    EXTERNAL
  }

  private final Context mContext;
  private final FileUtil mFileUtil;

  private StatFs mInternalStatFs;
  private File mInternalPath;
  private StatFs mExternalStatFs;
  private File mExternalPath;
  private boolean mInitialized;

  @Inject
  public StatFsHelper(Context context, FileUtil fileUtil) {
    mContext = context;
    mFileUtil = fileUtil;
  }

  @Override
  public void init() {
    ensureInitialized();
  }

  private synchronized void ensureInitialized() {
    if (!mInitialized) {
      mInternalPath = mContext.getFilesDir();
      mInternalStatFs = createStatFs(mInternalPath);
      mExternalPath = Environment.getExternalStorageDirectory();
      mExternalStatFs = createStatFs(mExternalPath);
      mInitialized = true;
    }
  }

  /**
   * Null when the path is missing or cannot be read, e.g. external storage that is not mounted.
   */
  private StatFs createStatFs(File path) {
    if (path == null || !path.exists()) {
      return null;
    }
    try {
      return mFileUtil.createStatFs(path.getAbsolutePath());
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * Bytes available to the app on that storage now, or 0 when it cannot be read.
   */
  public synchronized long getAvailableStorageSpace(StorageType storageType) {
    ensureInitialized();
    if (storageType == StorageType.INTERNAL) {
      mInternalStatFs = restat(mInternalStatFs, mInternalPath);
      return availableBytes(mInternalStatFs);
    } else {
      mExternalStatFs = restat(mExternalStatFs, mExternalPath);
      return availableBytes(mExternalStatFs);
    }
  }

  /**
   * Refreshes the figures; a StatFs that cannot be refreshed, or is missing, is opened anew.
   */
  private StatFs restat(StatFs statFs, File path) {
    if (statFs != null) {
      try {
        statFs.restat(path.getAbsolutePath());
        return statFs;
      } catch (IllegalArgumentException e) {
        // the storage went away; open it again below
      }
    }
    return createStatFs(path);
  }

  private static long availableBytes(StatFs statFs) {
    if (statFs == null) {
      return 0;
    }
    return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
  }
}

package com.facebook.ui.images.cache;

import com.facebook.common.file.StatFsHelper;

import javax.inject.Provider;

/**
 * The size limit of an image cache on external storage: a quarter of the space free there, at
 * most 60 MB.
 */
public class ExternalCacheSizeProvider implements Provider<Long> {
  private static final long MAX_SIZE = 60 * 1024 * 1024;

  private final StatFsHelper mStatFsHelper;

  public ExternalCacheSizeProvider(StatFsHelper statFsHelper) {
    mStatFsHelper = statFsHelper;
  }

  @Override
  public Long get() {
    return Math.min(
        MAX_SIZE,
        mStatFsHelper.getAvailableStorageSpace(StatFsHelper.StorageType.EXTERNAL) / 4);
  }
}

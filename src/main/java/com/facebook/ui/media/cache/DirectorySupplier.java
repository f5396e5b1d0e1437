package com.facebook.ui.media.cache;

import com.google.common.base.Supplier;

import java.io.File;

/**
 * Supplies the {@link File} belonging to a cache directory.
 */
public interface DirectorySupplier extends Supplier<File> {
  /**
   * True when the directory lives on external storage. CacheDirectorySupplier always answers
   * false.
   */
  boolean isExternalDirectory();
}

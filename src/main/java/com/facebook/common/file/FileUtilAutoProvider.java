/*
 * Creates a new FileUtil on each get call, passing the ExecutorService qualified by
 * DefaultExecutorService, which FileUtil uses to run deleteFilesInDirectoryAsync.
 */
package com.facebook.common.file;

import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

public final class FileUtilAutoProvider extends AbstractProvider<FileUtil> {
  @Override
  public FileUtil get() {
    return new FileUtil(
        getInstance(
            ExecutorService.class,
            DefaultExecutorService.class)
        );
  }
}

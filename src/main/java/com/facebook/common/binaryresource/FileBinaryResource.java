package com.facebook.common.binaryresource;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link BinaryResource} held in a file.
 */
public class FileBinaryResource implements BinaryResource {
  private final File mFile;

  private FileBinaryResource(File file) {
    mFile = Preconditions.checkNotNull(file);
  }

  /**
   * Null for a null file, so a cache miss passes through as null.
   */
  public static FileBinaryResource createOrNull(File file) {
    return file != null ? new FileBinaryResource(file) : null;
  }

  public File getFile() {
    return mFile;
  }

  @Override
  public InputStream getInput() throws IOException {
    return new FileInputStream(mFile);
  }

  @Override
  public long length() {
    return mFile.length();
  }
}

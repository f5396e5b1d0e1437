package com.facebook.common.binaryresource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A block of bytes, such as a cache entry, that can be read from the start as often as needed.
 */
public interface BinaryResource {
  /**
   * A new stream over the bytes; the caller closes it.
   */
  InputStream getInput() throws IOException;

  /**
   * The number of bytes.
   */
  long length();
}

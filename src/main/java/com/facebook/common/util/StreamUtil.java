package com.facebook.common.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {
  private StreamUtil() {
  }

  /**
   * Reads the stream to its end and returns all its bytes. The stream is left open.
   */
  public static byte[] getBytesFromStream(InputStream inputStream) throws IOException {
    return ByteStreams.toByteArray(inputStream);
  }
}

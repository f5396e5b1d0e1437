package com.facebook.ui.media.cache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A write callback object that the {@link FileCache} interface provides when requesting an
 * insert operation.
 */
public interface WriterCallback {
  /**
   * Writes to an {@link OutputStream}
   * @param contentstream The {@link OutputStream} for streaming the response body.
   * @param metadataStream The {@link OutputStream} where metadata should be for this
   * resource.
   *
   * @throws IOException Callers may pass this exception up.
   */
  void write(OutputStream contentstream, OutputStream metadataStream) throws IOException;
}

package com.facebook.common.diagnostics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Abstracts factory to create buffered writer to a file
 */
public interface BufferedWriterFactory {
  /**
   * @return instance of writer to file
   */
  BufferedWriter createBufferedWriter(File file) throws IOException;
}

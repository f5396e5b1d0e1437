/*
 * Wraps a FileWriter for the given file in a BufferedWriter, so opening truncates an existing file
 * and text uses the platform default charset.
 */
package com.facebook.common.diagnostics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Creates default, FileWriter based buffered writer
 */
public class DefaultBufferedWriterFactory implements BufferedWriterFactory {

  @Inject
  public DefaultBufferedWriterFactory() {}

  @Override
  public BufferedWriter createBufferedWriter(File file) throws IOException {
    return new BufferedWriter(new FileWriter(file));
  }
}

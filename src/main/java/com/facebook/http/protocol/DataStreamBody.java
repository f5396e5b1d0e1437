/*
 * A multipart body part that streams a file's bytes. Its reported length is the file size, read
 * once at construction.
 */
package com.facebook.http.protocol;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bytes of a file into the provided stream.
 */
public class DataStreamBody extends ContentBody {
  private final File file;

  public DataStreamBody(
      File file,
      String mimeType,
      String fileName) {
    // The size is taken here only, so a file that changes afterwards no longer matches the
    // reported content length.
    super(mimeType, (int)file.length(), fileName);
    this.file = file;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    // A new stream is opened on each write, so the body can be written more than once. The stream
    // is closed quietly even if copying fails.
    InputStream in = new FileInputStream(file);
    try {
      ByteStreams.copy(in, out);
    } finally {
      Closeables.closeQuietly(in);
    }
  }
}

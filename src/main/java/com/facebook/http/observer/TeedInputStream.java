package com.facebook.http.observer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies every byte read from the wrapped stream into an output stream, so the output holds
 * exactly what the reader has consumed. Skipped bytes are read and copied too.
 */
class TeedInputStream extends FilterInputStream {
  private final OutputStream mOut;

  public TeedInputStream(final InputStream in, final OutputStream out) {
    super(in);
    mOut = out;
  }

  @Override
  public int read() throws IOException {
    int b = in.read();
    if (b != -1) {
      mOut.write(b);
    }
    return b;
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    int count = in.read(b, off, len);
    if (count > 0) {
      mOut.write(b, off, count);
    }
    return count;
  }

  @Override
  public long skip(final long n) throws IOException {
    byte[] buffer = new byte[(int) Math.min(n, 4096)];
    long skipped = 0;
    while (skipped < n) {
      int count = read(buffer, 0, (int) Math.min(n - skipped, buffer.length));
      if (count == -1) {
        break;
      }
      skipped += count;
    }
    return skipped;
  }

  @Override
  public boolean markSupported() {
    return false;
  }
}

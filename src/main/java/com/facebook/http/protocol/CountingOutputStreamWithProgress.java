/*
 * Wraps a stream and, after every write, reports a running byte total to a listener on the writing
 * thread.
 */
package com.facebook.http.protocol;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Tells its listener how many bytes have been written through it so far, after each write.
 */
public class CountingOutputStreamWithProgress extends FilterOutputStream {
  public interface ProgressListener {
    void onProgress(long bytesWritten);
  }

  private final ProgressListener mListener;
  private long mBytesWritten;

  public CountingOutputStreamWithProgress(OutputStream out, ProgressListener listener) {
    super(out);
    mListener = listener;
  }

  @Override
  public void write(int b) throws IOException {
    out.write(b);
    mBytesWritten++;
    mListener.onProgress(mBytesWritten);
  }

  /**
   * Overriding the array write keeps FilterOutputStream from splitting it into single-byte writes.
   * The total grows only after out.write returns, so a write that throws adds nothing. For
   * example, writes of 10 and then 5 bytes report 10 and then 15.
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    mBytesWritten += len;
    mListener.onProgress(mBytesWritten);
  }
}

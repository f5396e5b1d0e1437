/*
 * Writes a file body exactly as DataStreamBody does while reporting bytes written to a progress
 * listener.
 */
package com.facebook.http.protocol;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An extension of DataStreamBody that adds progress reporting.
 */
public class ProgressDataStreamBody extends DataStreamBody {
  private final CountingOutputStreamWithProgress.ProgressListener mListener;

  public ProgressDataStreamBody(File file, String mimeType, String localName,
                                CountingOutputStreamWithProgress.ProgressListener listener) {
    super(file, mimeType, localName);
    mListener = listener;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    // A new counting wrapper is made on each call, and the parent writes through it to the real
    // stream.
    super.writeTo(new CountingOutputStreamWithProgress(out, mListener));
  }
}

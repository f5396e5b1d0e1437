/*
 * Wraps a stream so that the end of data, a close, or the first IOException is reported to an
 * EofTracker. mFinalState lets only the first of these through. Reads and skips go to the wrapped
 * stream, and a result of -1 counts as exhaustion. A thrown IOException is reported and then
 * rethrown unchanged.
 */
package com.facebook.http.observer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tracks EOF of the underlying {@link InputStream}, reporting either exhaustion or the first
 * error to the {@link EofTracker} exactly once.
 */
class EofTrackingInputStream extends FilterInputStream {
  private final EofTracker mEofTracker;
  /**
   * Set on the first report, after which later EOFs, errors or a close are silent.
   */
  private boolean mFinalState;

  public EofTrackingInputStream(final InputStream in, final EofTracker eofTracker) {
    super(in);
    mEofTracker = eofTracker;
  }

  private void handleExhausted() {
    if (!mFinalState) {
      mFinalState = true;
      mEofTracker.onExhausted();
    }
  }

  private void handleError(final IOException ex) {
    if (!mFinalState) {
      mFinalState = true;
      mEofTracker.onError(ex);
    }
  }

  private int checkEOF(final int result) {
    if (result == -1) {
      handleExhausted();
    }

    return result;
  }

  private long checkEOF(final long result) {
    if (result == -1) {
      handleExhausted();
    }

    return result;
  }

  @Override
  public int read() throws IOException {
    try {
      return checkEOF(in.read());
    } catch (IOException ex) {
      handleError(ex);
      throw ex;
    }
  }

  @Override
  public int read(final byte[] b, final int off, final int len) throws IOException {
    try {
      return checkEOF(in.read(b, off, len));
    } catch (IOException ex) {
      handleError(ex);
      throw ex;
    }
  }

  @Override
  public long skip(final long n) throws IOException {
    try {
      return checkEOF(in.skip(n));
    } catch (IOException ex) {
      handleError(ex);
      throw ex;
    }
  }

  @Override
  public void close() throws IOException {
    // Closing before EOF still counts as exhausted. It is reported before the wrapped stream is
    // closed, so a failing close is never reported as an error.
    handleExhausted();
    super.close();
  }
}

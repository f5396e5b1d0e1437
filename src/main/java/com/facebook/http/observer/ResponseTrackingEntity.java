package com.facebook.http.observer;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.CountingInputStream;
import com.google.common.io.NullOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Notifies {@link HttpFlowState} when body has been fully consumed.
 *
 * <p>Having this class as opposed to {@link EofTrackingInputStream} allows intercepting of {@code
 * consumeContent} call for checking uncompleted {@code InputStream}s.</p>
 *
 * <p>The body is only captured if the {@code HttpFlowState} indicates that it desires the body to
 * be read.</p>
 */
public class ResponseTrackingEntity extends HttpEntityWrapper {
  /**
   * Shared zero-length body handed over when nothing is buffered.
   */
  private static final byte[] EMPTY_RESPONSE_BODY = new byte[0];

  @Nullable
  private ByteArrayOutputStream mResponseBufferStream;

  private final HttpFlowState mFlowState;
  /**
   * Created once and returned by every getContent call, so EOF and byte counts are tracked for a
   * single stream.
   */
  private EofTrackingInputStream mContent;

  public ResponseTrackingEntity(final HttpFlowState state, final HttpEntity wrappedEntity) {
    super(wrappedEntity);
    mFlowState = state;
  }

  @Override
  public boolean isRepeatable() {
    // Content flows through one-shot tracking streams, so this is never repeatable; throws if the
    // wrapped entity claims to be.
    Preconditions.checkState(
        !super.isRepeatable(),
        "Expected underlying entity to also not be repeatable");
    return false;
  }

  @Override
  public InputStream getContent() throws IOException {
    if (mContent == null) {
      InputStream in = super.getContent();
      // Buffering happens only if some observer wants the body, and the tee keeps every byte read
      // in memory.
      if (mFlowState.shouldCacheResponseBody()) {
        mResponseBufferStream = new ByteArrayOutputStream();
        in = new TeedInputStream(in, mResponseBufferStream);
      }

      // The counter wraps the tee and sits inside the EOF tracker, so the count is current when
      // the tracker reports.
      CountingInputStream countingIn = new CountingInputStream(in);
      mContent = new EofTrackingInputStream(countingIn, new ResponseEofTracker(countingIn));
    }
    return mContent;
  }

  @Override
  public void consumeContent() throws IOException {
    try {
      // Drains only when no final state exists yet, so EOF gets reported. finally still consumes
      // the wrapped entity if draining fails.
      if (!mFlowState.hasReportedFinalState()) {
        manuallyConsumeContent();
      }
    } finally {
      super.consumeContent();
    }
  }


  @Nullable
  @VisibleForTesting
  ByteArrayOutputStream getResponseBufferStream() {
    return mResponseBufferStream;
  }

  // Drains the remaining content so that the EOF is reported to the flow state.
  private void manuallyConsumeContent() throws IOException {
    // Reuses the possibly half-read stream, so the reported count covers all bytes. If the copy
    // throws, the error is reported and close adds no report.
    final InputStream content = this.getContent();
    try {
      ByteStreams.copy(content, new NullOutputStream());
    } finally {
      content.close();
    }
  }

  private class ResponseEofTracker implements EofTracker {
    private final CountingInputStream mIn;

    public ResponseEofTracker(final CountingInputStream in) {
      mIn = in;
    }

    @Override
    public void onExhausted() {
      // The body is whatever the tee captured. After an early close it is partial.
      byte[] responseBody =
          mResponseBufferStream != null
              ? mResponseBufferStream.toByteArray()
              : EMPTY_RESPONSE_BODY;
      mFlowState.reportBodyEOF(mIn.getCount(), responseBody);
    }

    @Override
    public void onError(IOException ex) {
      mFlowState.reportBodyReadError(
          mIn.getCount(),
          ex);
    }
  }
}

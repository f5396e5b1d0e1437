/*
 * Picks the transport by URI scheme, wraps the stream it gets in a counting stream, and hands that
 * stream to the caller's handler, whose result it returns. Network requests go through the request
 * processor, with a retry policy chosen on each call from the fail-fast gate. Other schemes are
 * opened through the ContentResolver with an unknown length. Both paths share read, which counts
 * bytes and finished downloads, while download logs each IOException before rethrowing it.
 */
package com.facebook.ui.images.fetch;

import android.content.Context;
import android.net.Uri;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.HoneyClientEvent;
import com.facebook.analytics.throttling.TimeWindowThrottlingPolicy;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.common.util.TriState;
import com.facebook.http.common.FbHttpRequest;
import com.facebook.http.common.FbHttpRequestProcessor;
import com.facebook.http.common.retry.policy.FbHttpRetryPolicy;
import com.facebook.ui.media.fetch.annotations.MediaFailFastRetries;
import com.google.common.io.Closeables;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads media over HTTP through the app's request processor (content and file URIs are read
 * through the ContentResolver) and hands the stream to a handler, reporting progress as it is
 * read. A failed transfer is tried up to three times unless the fail-fast gate is YES; failures
 * are logged as "image_download_failure", at most one a minute, and the bytes are counted in the
 * web request counters.
 */
public class ImageMediaDownloader {
  /**
   * shouldRetry answers yes only while tries is below this: at 1 and 2 it retries, at 3 it stops.
   */
  private static final int MAX_TRIES = 3;
  private static final String FAILURE_EVENT = "image_download_failure";
  /**
   * 60 * 1000 = 60000 ms, the window given to the throttling policy together with the event name.
   */
  private static final long FAILURE_EVENT_WINDOW_MS = 60 * 1000;

  /**
   * Reads the media, on the downloading thread; the stream is closed afterwards.
   */
  public interface DownloadHandler<T> {
    /**
     * Whatever this returns is what download returns; an IOException thrown here ends the read
     * before the download is counted.
     */
    T handle(InputStream in) throws IOException;
  }

  private final Context mContext;
  private final FbHttpRequestProcessor mFbHttpRequestProcessor;
  private final WebRequestCounters mWebRequestCounters;
  private final AnalyticsLogger mAnalyticsLogger;
  private final TimeWindowThrottlingPolicy mTimeWindowThrottlingPolicy;
  /**
   * Read on every network download, so a change to the gate applies to the next download.
   */
  private final Provider<TriState> mFailFastRetriesProvider;

  @Inject
  public ImageMediaDownloader(
      Context context,
      FbHttpRequestProcessor fbHttpRequestProcessor,
      WebRequestCounters webRequestCounters,
      AnalyticsLogger analyticsLogger,
      TimeWindowThrottlingPolicy timeWindowThrottlingPolicy,
      @MediaFailFastRetries Provider<TriState> failFastRetriesProvider) {
    mContext = context;
    mFbHttpRequestProcessor = fbHttpRequestProcessor;
    mWebRequestCounters = webRequestCounters;
    mAnalyticsLogger = analyticsLogger;
    mTimeWindowThrottlingPolicy = timeWindowThrottlingPolicy;
    mFailFastRetriesProvider = failFastRetriesProvider;
  }

  public <T> T download(
      Uri uri, @Nullable FetchImageProgressListener listener, DownloadHandler<T> handler)
      throws IOException {
    try {
      // The comparison is exact and case-sensitive, so a scheme such as "HTTP", or no scheme at
      // all, takes the ContentResolver path.
      if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
        return downloadFromNetwork(uri, listener, handler);
      }
      InputStream in = mContext.getContentResolver().openInputStream(uri);
      // openInputStream can return null, and turning that into an IOException lets it be logged
      // like any other failure.
      if (in == null) {
        throw new IOException("Cannot open " + uri);
      }
      // A length of -1 tells the listener the total is unknown.
      return read(in, -1, listener, handler);
    } catch (IOException e) {
      // Only IOException is caught here, so runtime exceptions pass through unlogged; the event is
      // skipped when throttled, but the exception is still rethrown.
      if (mTimeWindowThrottlingPolicy.isAllowed(FAILURE_EVENT, FAILURE_EVENT_WINDOW_MS)) {
        mAnalyticsLogger.reportEvent(new HoneyClientEvent(FAILURE_EVENT)
            .addParameter("uri", uri.toString())
            .addParameter("error", e.toString()));
      }
      throw e;
    }
  }

  private <T> T downloadFromNetwork(
      Uri uri,
      @Nullable final FetchImageProgressListener listener,
      final DownloadHandler<T> handler) throws IOException {
    FbHttpRetryPolicy retryPolicy = null;
    // When the gate is YES, no retry policy is set on the request; otherwise a new policy is made
    // for each download.
    if (mFailFastRetriesProvider.get() != TriState.YES) {
      retryPolicy = new FbHttpRetryPolicy() {
        @Override
        public boolean shouldRetry(IOException failure, int tries) {
          return tries < MAX_TRIES;
        }
      };
    }
    FbHttpRequest<T> request = FbHttpRequest.<T>newBuilder()
        .setFriendlyName("image_download")
        .setHttpRequest(new HttpGet(uri.toString()))
        .setRetryPolicy(retryPolicy)
        .setResponseHandler(new ResponseHandler<T>() {
          @Override
          public T handleResponse(HttpResponse response) throws IOException {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Any status other than 200, including other 2xx codes, is refused, as is a response
            // with no body. HttpResponseException is an IOException subclass.
            if (status != 200 || entity == null) {
              throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            // getContentLength is negative when the server sends no length, and that value reaches
            // the listener as it is.
            return read(entity.getContent(), entity.getContentLength(), listener, handler);
          }
        })
        .build();
    return mFbHttpRequestProcessor.execute(request);
  }

  /**
   * The bytes counted are those the handler actually read, which may be fewer than the body holds:
   * if the handler reads 40960 of 51200 bytes, image_download_bytes grows by 40960.
   */
  private <T> T read(InputStream in, long length, @Nullable FetchImageProgressListener listener,
      DownloadHandler<T> handler) throws IOException {
    ProgressInputStream progressIn = new ProgressInputStream(in, length, listener);
    try {
      T result = handler.handle(progressIn);
      mWebRequestCounters.increaseCounter("image_download_count", 1);
      mWebRequestCounters.increaseCounter("image_download_bytes", progressIn.mBytesRead);
      return result;
    } finally {
      // Errors on close are swallowed, so a failed close cannot fail a download that already has
      // its result; the stream is closed on failure too.
      Closeables.closeQuietly(progressIn);
    }
  }

  /**
   * Counts the bytes read and tells the listener of them.
   */
  private static class ProgressInputStream extends FilterInputStream {
    private final long mLength;
    @Nullable private final FetchImageProgressListener mListener;
    /**
     * Grows only through read calls; skip is passed straight to the wrapped stream, so skipped
     * bytes are not counted.
     */
    private long mBytesRead;

    ProgressInputStream(
        InputStream in, long length, @Nullable FetchImageProgressListener listener) {
      super(in);
      mLength = length;
      mListener = listener;
    }

    @Override
    public int read() throws IOException {
      int b = super.read();
      // -1 marks the end of the stream and is neither counted nor reported.
      if (b != -1) {
        onRead(1);
      }
      return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
      int read = super.read(buffer, offset, count);
      // A read of 0 bytes, or -1 at the end, reaches neither the count nor the listener.
      if (read > 0) {
        onRead(read);
      }
      return read;
    }

    /**
     * For example, reads of 8192 and then 4000 bytes with a length of 12192 report (8192, 12192)
     * and then (12192, 12192), on the thread doing the reading.
     */
    private void onRead(int count) {
      mBytesRead += count;
      if (mListener != null) {
        mListener.onProgress(mBytesRead, mLength);
      }
    }
  }
}

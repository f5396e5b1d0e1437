package com.facebook.http.protocol;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Request handler that can be used to abort requests from a separate thread.
 */
public class HttpRequestAbortHandler {
  /**
   * Set and abort can run on different threads, so both go through this lock.
   */
  @GuardedBy("this")
  private HttpUriRequest mHttpUriRequest;

  public HttpRequestAbortHandler() { }

  /**
   * Abort the HTTP request if it is available.
   */
  public void maybeAbort() {
    synchronized (this) {
      if (mHttpUriRequest != null) {
        mHttpUriRequest.abort();
        // The reference is cleared after the abort, so a repeated call does nothing until a new
        // request is set.
        mHttpUriRequest = null;
      }
    }
  }

  void setHttpUriRequest(@Nullable HttpUriRequest httpUriRequest) {
    synchronized (this) {
      mHttpUriRequest = httpUriRequest;
    }
  }
}

package com.facebook.http.common;

import javax.annotation.concurrent.GuardedBy;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Cancels a request from another thread: the request is aborted at once if it is running, or as
 * soon as it starts.
 */
public class FbHttpRequestCancelTrigger {
  @GuardedBy("this")
  private HttpUriRequest mHttpRequest;
  @GuardedBy("this")
  private boolean mCancelled;

  public synchronized void cancel() {
    mCancelled = true;
    if (mHttpRequest != null) {
      mHttpRequest.abort();
    }
  }

  synchronized void attach(HttpUriRequest httpRequest) {
    mHttpRequest = httpRequest;
    if (mCancelled) {
      httpRequest.abort();
    }
  }
}

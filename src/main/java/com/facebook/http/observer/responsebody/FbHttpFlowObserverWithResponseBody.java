package com.facebook.http.observer.responsebody;

import com.facebook.http.observer.FbHttpFlowObserver;

/**
 * An observer that also wants the bytes of the response body. The flow buffers the body only if
 * some such observer has buffering enabled when the flow starts.
 */
public interface FbHttpFlowObserverWithResponseBody extends FbHttpFlowObserver {
  boolean isBufferingEnabled();

  /**
   * Called after every observer got receivedResponseBody, with the bytes that were read.
   */
  void handleResponseBody(byte[] responseBody);
}

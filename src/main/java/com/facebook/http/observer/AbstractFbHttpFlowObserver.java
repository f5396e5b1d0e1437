/*
 * Keeps the request, context and response that a flow observer has been handed, and checks that
 * later callbacks refer to the same objects, so subclasses can read them through the getters.
 * beginRequest stores the first request and context, preRequestSend replaces them with the final
 * ones, and receivedResponseHeaders stores the response. A subclass that overrides a callback must
 * call the super version first; otherwise the getters fail and the identity checks compare against
 * stale objects.
 */
package com.facebook.http.observer;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Abstract base class for implementing {@link FbHttpFlowObserver} with necessary checks.
 */
public abstract class AbstractFbHttpFlowObserver implements FbHttpFlowObserver {

  private HttpRequest mRequest;
  private HttpResponse mResponse;
  private HttpContext mContext;

  /**
   * Throws IllegalStateException until beginRequest has stored a request.
   */
  protected final HttpContext getContext() {
    Preconditions.checkState(
        mRequest != null,
        "Did you forget to call super.beginRequest?");
    return mContext;
  }

  protected final HttpRequest getRequest() {
    Preconditions.checkState(
        mRequest != null,
        "Did you forget to call super.beginRequest?");
    return mRequest;
  }

  /**
   * Not checked: returns null until receivedResponseHeaders runs.
   */
  protected final HttpResponse getResponse() {
    return mResponse;
  }

  @Override
  public void beginRequest(HttpRequest initialRequest, HttpContext context) {
    mRequest = initialRequest;
    mContext = context;
  }

  @Override
  public void preRequestSend(HttpRequest finalModifiedRequest, HttpContext context) {
    Preconditions.checkState(getRequest() != null);
    Preconditions.checkState(getContext() != null);
    mRequest = finalModifiedRequest;
    mContext = context;
  }

  @Override
  public void receivedResponseHeaders(HttpResponse response, HttpContext context) {
    mResponse = response;
    // Compared by identity: the context must be the very object passed to the last beginRequest or
    // preRequestSend.
    Preconditions.checkState(getContext() == context);
  }

  @Override
  public void receivedResponseBody(HttpResponse response, long responseLength, HttpContext context) {
    Preconditions.checkState(getResponse() == response);
    Preconditions.checkState(getContext() == context);
  }

  @Override
  public void onError(
      Stage errorStage,
      HttpRequest request,
      @Nullable HttpResponse response,
      long responseBytes,
      HttpContext context,
      IOException exception) {
    Preconditions.checkState(exception != null);
    Preconditions.checkState(getRequest() == request);
    Preconditions.checkState(getContext() == context);
    Preconditions.checkState(getResponse() == response);
  }
}

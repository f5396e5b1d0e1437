package com.facebook.http.common;

import com.facebook.http.common.retry.policy.FbHttpRetryPolicy;
import com.facebook.http.protocol.FallbackBehavior;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One request for {@link FbHttpRequestProcessor}: the HTTP request, the handler that turns its
 * response into a result, and how it may be cancelled and retried.
 */
public class FbHttpRequest<T> {
  private final String mFriendlyName;
  private final HttpUriRequest mHttpRequest;
  private final FallbackBehavior mFallbackBehavior;
  private final ResponseHandler<T> mResponseHandler;
  private final @Nullable FbHttpRequestCancelTrigger mCancelTrigger;
  private final @Nullable FbHttpRetryPolicy mRetryPolicy;

  private FbHttpRequest(Builder<T> builder) {
    mFriendlyName = builder.mFriendlyName;
    mHttpRequest = Preconditions.checkNotNull(builder.mHttpRequest);
    mFallbackBehavior = builder.mFallbackBehavior;
    mResponseHandler = Preconditions.checkNotNull(builder.mResponseHandler);
    mCancelTrigger = builder.mCancelTrigger;
    mRetryPolicy = builder.mRetryPolicy;
  }

  public static <T> Builder<T> newBuilder() {
    return new Builder<T>();
  }

  /**
   * A name for logs and flow observers, such as the API method's.
   */
  public String getFriendlyName() {
    return mFriendlyName;
  }

  public HttpUriRequest getHttpRequest() {
    return mHttpRequest;
  }

  public FallbackBehavior getFallbackBehavior() {
    return mFallbackBehavior;
  }

  public ResponseHandler<T> getResponseHandler() {
    return mResponseHandler;
  }

  @Nullable
  public FbHttpRequestCancelTrigger getCancelTrigger() {
    return mCancelTrigger;
  }

  /**
   * Null when a failed request is not tried again.
   */
  @Nullable
  public FbHttpRetryPolicy getRetryPolicy() {
    return mRetryPolicy;
  }

  public static class Builder<T> {
    private String mFriendlyName;
    private HttpUriRequest mHttpRequest;
    private FallbackBehavior mFallbackBehavior = FallbackBehavior.NONE;
    private ResponseHandler<T> mResponseHandler;
    private FbHttpRequestCancelTrigger mCancelTrigger;
    private FbHttpRetryPolicy mRetryPolicy;

    public Builder<T> setFriendlyName(String friendlyName) {
      mFriendlyName = friendlyName;
      return this;
    }

    public Builder<T> setHttpRequest(HttpUriRequest httpRequest) {
      mHttpRequest = httpRequest;
      return this;
    }

    public Builder<T> setFallbackBehavior(FallbackBehavior fallbackBehavior) {
      mFallbackBehavior = fallbackBehavior;
      return this;
    }

    public Builder<T> setResponseHandler(ResponseHandler<T> responseHandler) {
      mResponseHandler = responseHandler;
      return this;
    }

    public Builder<T> setCancelTrigger(FbHttpRequestCancelTrigger cancelTrigger) {
      mCancelTrigger = cancelTrigger;
      return this;
    }

    public Builder<T> setRetryPolicy(FbHttpRetryPolicy retryPolicy) {
      mRetryPolicy = retryPolicy;
      return this;
    }

    public FbHttpRequest<T> build() {
      return new FbHttpRequest<T>(this);
    }
  }
}

/*
 * Wraps an Apache HTTP request and its response handler into an FbHttpRequest, copying over the
 * optional cancel trigger and retry policy from ApiMethodRunnerParams.
 */
package com.facebook.http.protocol;

import com.facebook.http.common.FbHttpRequest;
import com.facebook.http.common.FbHttpRequestCancelTrigger;
import com.facebook.http.common.retry.policy.FbHttpRetryPolicy;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

class MethodRunnerUtil {

  /**
   * runnerParams is dereferenced without a check, so it must be non-null. reqType becomes the
   * request's friendly name.
   */
  public static <T> FbHttpRequest<T> createFbHttpRequest(
      String reqType,
      HttpUriRequest httpRequest,
      FallbackBehavior fallbackBehavior,
      ResponseHandler<T> responseHandler,
      ApiMethodRunnerParams runnerParams) {
    FbHttpRequest.Builder<T> fbHttpRequestBuilder = FbHttpRequest.<T>newBuilder()
        .setFriendlyName(reqType)
        .setHttpRequest(httpRequest)
        .setFallbackBehavior(fallbackBehavior)
        .setResponseHandler(responseHandler);

    FbHttpRequestCancelTrigger cancelTrigger = runnerParams.getHttpRequestCancelTrigger();
    // The setter is called only when a trigger was supplied, so a null trigger is never passed to
    // it.
    if (cancelTrigger != null) {
      fbHttpRequestBuilder.setCancelTrigger(cancelTrigger);
    }

    FbHttpRetryPolicy customRetryPolicy = runnerParams.getCustomRetryPolicy();
    // The same applies here: the builder's retry policy is set only when a custom one is given.
    if (customRetryPolicy != null) {
      fbHttpRequestBuilder.setRetryPolicy(customRetryPolicy);
    }

    return fbHttpRequestBuilder.build();
  }

}

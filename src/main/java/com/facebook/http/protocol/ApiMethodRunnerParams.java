/*
 * Holds an optional cancel trigger and retry policy for a run. Each setter returns this so calls
 * chain, as in new
 * ApiMethodRunnerParams().setCustomRetryPolicy(policy).setHttpRequestCancelTrigger(trigger).
 */
package com.facebook.http.protocol;

import com.facebook.http.common.FbHttpRequestCancelTrigger;
import com.facebook.http.common.retry.policy.FbHttpRetryPolicy;

import javax.annotation.Nullable;

/**
 * How a run of API methods may be cancelled and retried; by default it is neither.
 */
public class ApiMethodRunnerParams {
  private @Nullable FbHttpRequestCancelTrigger mHttpRequestCancelTrigger;
  private @Nullable FbHttpRetryPolicy mCustomRetryPolicy;

  @Nullable
  public FbHttpRequestCancelTrigger getHttpRequestCancelTrigger() {
    return mHttpRequestCancelTrigger;
  }

  public ApiMethodRunnerParams setHttpRequestCancelTrigger(
      @Nullable FbHttpRequestCancelTrigger httpRequestCancelTrigger) {
    // Passing null clears a trigger that was set earlier.
    mHttpRequestCancelTrigger = httpRequestCancelTrigger;
    return this;
  }

  @Nullable
  public FbHttpRetryPolicy getCustomRetryPolicy() {
    return mCustomRetryPolicy;
  }

  public ApiMethodRunnerParams setCustomRetryPolicy(@Nullable FbHttpRetryPolicy customRetryPolicy) {
    // Null leaves the runner with no custom retry policy, and a later call replaces an earlier
    // one.
    mCustomRetryPolicy = customRetryPolicy;
    return this;
  }
}

package com.facebook.http.common.retry.policy;

import java.io.IOException;

/**
 * Says whether a request whose execution failed is tried again.
 */
public interface FbHttpRetryPolicy {
  /**
   * @param failure why the last try failed
   * @param tries how many tries were made so far
   */
  boolean shouldRetry(IOException failure, int tries);
}

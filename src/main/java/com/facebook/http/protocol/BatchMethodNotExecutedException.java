/*
 * An ApiException whose error result has code -1 and names the method.
 */
package com.facebook.http.protocol;

public class BatchMethodNotExecutedException extends ApiException {
  public BatchMethodNotExecutedException(String methodName) {
    super(new ApiErrorResult(-1, "Batch method not executed", methodName));
  }
}

package com.facebook.http.protocol;

/**
 * An API method failed with an error that the server reported.
 */
public class ApiException extends Exception {
  private final ApiErrorResult mApiErrorResult;

  public ApiException(ApiErrorResult apiErrorResult) {
    super(apiErrorResult.getErrorDescription() + " (" + apiErrorResult.getErrorCode() + ")");
    mApiErrorResult = apiErrorResult;
  }

  public ApiErrorResult getApiErrorResult() {
    return mApiErrorResult;
  }
}

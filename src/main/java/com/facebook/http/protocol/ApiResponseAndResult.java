package com.facebook.http.protocol;

/**
 * An API method's reply together with the result the method read from it.
 */
class ApiResponseAndResult<RESULT> {
  private final ApiResponse mApiResponse;
  private final RESULT mResult;

  ApiResponseAndResult(ApiResponse apiResponse, RESULT result) {
    mApiResponse = apiResponse;
    mResult = result;
  }

  public ApiResponse getApiResponse() {
    return mApiResponse;
  }

  public RESULT getResult() {
    return mResult;
  }
}

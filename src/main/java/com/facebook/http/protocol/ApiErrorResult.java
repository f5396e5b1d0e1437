package com.facebook.http.protocol;

/**
 * An error that the server reports for an API method: its code, its description, and the data it
 * came with (such as the whole reply).
 */
public class ApiErrorResult {
  private final int mErrorCode;
  private final String mErrorDescription;
  private final String mErrorData;

  public ApiErrorResult(int errorCode, String errorDescription, String errorData) {
    mErrorCode = errorCode;
    mErrorDescription = errorDescription;
    mErrorData = errorData;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  public String getErrorDescription() {
    return mErrorDescription;
  }

  public String getErrorData() {
    return mErrorData;
  }
}

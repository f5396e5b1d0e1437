package com.facebook.fbservice.service;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import javax.annotation.Nullable;

/**
 * The outcome of a service operation: success with its data (a Parcelable and named extras), or
 * an error code with a description.
 */
public class OperationResult {
  private final boolean mSuccess;
  @Nullable private final Parcelable mResultData;
  private final Bundle mExtras;
  @Nullable private final ErrorCode mErrorCode;
  @Nullable private final String mErrorDescription;

  protected OperationResult(
      boolean success,
      @Nullable Parcelable resultData,
      Bundle extras,
      @Nullable ErrorCode errorCode,
      @Nullable String errorDescription) {
    mSuccess = success;
    mResultData = resultData;
    mExtras = extras;
    mErrorCode = errorCode;
    mErrorDescription = errorDescription;
  }

  public static OperationResult forSuccess() {
    return new OperationResult(true, null, new Bundle(), null, null);
  }

  /**
   * A success carrying resultData and, under their names, the extras.
   */
  public static OperationResult forSuccess(
      Parcelable resultData, Pair<String, ? extends Parcelable>... extras) {
    Bundle extrasBundle = new Bundle();
    for (Pair<String, ? extends Parcelable> extra : extras) {
      extrasBundle.putParcelable(extra.first, extra.second);
    }
    return new OperationResult(true, resultData, extrasBundle, null, null);
  }

  public static OperationResult forError(ErrorCode errorCode, String errorDescription) {
    return new OperationResult(false, null, new Bundle(), errorCode, errorDescription);
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  /**
   * The named extras of a success; empty for an error.
   */
  public Bundle getExtras() {
    return mExtras;
  }

  @Nullable
  public ErrorCode getErrorCode() {
    return mErrorCode;
  }

  @Nullable
  public String getErrorDescription() {
    return mErrorDescription;
  }
}

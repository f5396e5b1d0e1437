package com.facebook.common.errorreporting;

/**
 * One soft error report: a category, a message, an optional cause, whether to fail harder, and
 * the sampling frequency (one in that many reports is sent).
 */
public class SoftError {
  private final String mCategory;
  private final String mMessage;
  private final Throwable mCause;
  private final boolean mFailHarder;
  private final int mSamplingFrequency;

  SoftError(
      String category,
      String message,
      Throwable cause,
      boolean failHarder,
      int samplingFrequency) {
    mCategory = category;
    mMessage = message;
    mCause = cause;
    mFailHarder = failHarder;
    mSamplingFrequency = samplingFrequency;
  }

  public static SoftError newError(String category, String message) {
    return newBuilder(category, message).build();
  }

  public static SoftErrorBuilder newBuilder(String category, String message) {
    return new SoftErrorBuilder(category, message);
  }

  public String getCategory() {
    return mCategory;
  }

  public String getMessage() {
    return mMessage;
  }

  public Throwable getCause() {
    return mCause;
  }

  public boolean shouldFailHarder() {
    return mFailHarder;
  }

  public int getSamplingFrequency() {
    return mSamplingFrequency;
  }
}

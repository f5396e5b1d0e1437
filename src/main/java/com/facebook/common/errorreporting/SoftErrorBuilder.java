package com.facebook.common.errorreporting;

/**
 * Builds a {@link SoftError}. By default it has no cause, does not fail harder and is always
 * sent (sampling frequency 1).
 */
public class SoftErrorBuilder {
  private final String mCategory;
  private final String mMessage;
  private Throwable mCause;
  private boolean mFailHarder;
  private int mSamplingFrequency = 1;

  SoftErrorBuilder(String category, String message) {
    mCategory = category;
    mMessage = message;
  }

  public SoftErrorBuilder setCause(Throwable cause) {
    mCause = cause;
    return this;
  }

  public SoftErrorBuilder setFailHarder(boolean failHarder) {
    mFailHarder = failHarder;
    return this;
  }

  public SoftErrorBuilder setSamplingFrequency(int samplingFrequency) {
    mSamplingFrequency = samplingFrequency;
    return this;
  }

  public SoftError build() {
    return new SoftError(mCategory, mMessage, mCause, mFailHarder, mSamplingFrequency);
  }
}

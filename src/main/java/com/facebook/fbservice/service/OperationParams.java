package com.facebook.fbservice.service;

import android.os.Bundle;

/**
 * What a handler is asked to do: the operation's type and the Bundle of its parameters.
 */
public class OperationParams {
  private final OperationType mType;
  private final Bundle mBundle;

  public OperationParams(OperationType type, Bundle bundle) {
    mType = type;
    mBundle = bundle;
  }

  public OperationType getType() {
    return mType;
  }

  public Bundle getBundle() {
    return mBundle;
  }
}

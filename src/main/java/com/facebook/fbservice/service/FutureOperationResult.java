package com.facebook.fbservice.service;

import android.os.Bundle;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * What a handler returns when its result comes later: the queue waits for the future and the
 * operation ends with the result the future gives.
 */
public class FutureOperationResult extends OperationResult {
  private final ListenableFuture<OperationResult> mFuture;

  public FutureOperationResult(ListenableFuture<OperationResult> future) {
    super(true, null, new Bundle(), null, null);
    mFuture = future;
  }

  public ListenableFuture<OperationResult> getFuture() {
    return mFuture;
  }
}

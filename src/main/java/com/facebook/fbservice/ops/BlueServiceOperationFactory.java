package com.facebook.fbservice.ops;

import android.os.Bundle;

import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.fbservice.service.BlueServiceQueueManager;
import com.facebook.fbservice.service.OperationParams;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import javax.inject.Inject;

/**
 * Makes service operations: each one, when started, is run by the handler of the queue its type
 * is registered to, on that queue's thread, and its future gets the result.
 */
public class BlueServiceOperationFactory {
  private final BlueServiceQueueManager mQueueManager;
  private final AndroidThreadUtil mAndroidThreadUtil;

  @Inject
  public BlueServiceOperationFactory(
      BlueServiceQueueManager queueManager, AndroidThreadUtil androidThreadUtil) {
    mQueueManager = queueManager;
    mAndroidThreadUtil = androidThreadUtil;
  }

  public Operation newInstance(OperationType type, Bundle params) {
    return new Operation(new OperationParams(type, params));
  }

  /**
   * An operation not started yet.
   */
  public class Operation {
    private final OperationParams mParams;

    private Operation(OperationParams params) {
      mParams = params;
    }

    /**
     * Queues the operation now, from the calling thread.
     */
    public OperationFuture start() {
      SettableFuture<OperationResult> future = SettableFuture.create();
      mQueueManager.submit(mParams, future);
      return new OperationFuture(future);
    }

    /**
     * Queues the operation from the UI thread (at once when called there, otherwise posted to
     * it), so operations started this way are queued in the UI thread's order.
     */
    public OperationFuture startOnMainThread() {
      final SettableFuture<OperationResult> future = SettableFuture.create();
      mAndroidThreadUtil.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mQueueManager.submit(mParams, future);
        }
      });
      return new OperationFuture(future);
    }
  }

  /**
   * The future of a started operation.
   */
  public static class OperationFuture
      extends ForwardingListenableFuture.SimpleForwardingListenableFuture<OperationResult> {
    private OperationFuture(SettableFuture<OperationResult> future) {
      super(future);
    }
  }
}

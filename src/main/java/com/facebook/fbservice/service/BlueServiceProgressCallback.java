package com.facebook.fbservice.service;

/**
 * Told of the intermediate results of a long-running operation.
 */
public interface BlueServiceProgressCallback {
  void onOperationProgress(OperationResult progress);
}

/*
 * Maps a batch type to one of two controllers that are created once in the constructor. The
 * streaming controller is built around that same normal controller. Every lookup for a type
 * returns the same shared instance.
 */
package com.facebook.http.protocol;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BatchControllerRegistry {

  private NormalBatchController mNormalBatchController;
  private StreamingBatchController mStreamingBatchController;

  @Inject
  public BatchControllerRegistry() {
    mNormalBatchController = new NormalBatchController();
    mStreamingBatchController = new StreamingBatchController(mNormalBatchController);
  }

  public BatchOperation.BatchController getBatchControllerForType(
      ApiMethodRunner.Batch.Type batchType) {
    BatchOperation.BatchController batchController;
    switch(batchType) {
    case NORMAL:
      batchController = mNormalBatchController;
      break;
    case STREAMING:
      batchController = mStreamingBatchController;
      break;
    default:
      // Only NORMAL and STREAMING are handled, and any other type fails here.
      throw new IllegalArgumentException("No batch controller exists for supplied type");
    }
    return batchController;
  }
}

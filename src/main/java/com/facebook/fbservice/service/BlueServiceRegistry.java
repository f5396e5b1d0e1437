package com.facebook.fbservice.service;

import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Singleton;

/**
 * Which queue runs each operation type, and which queue set each queue belongs to (queues of one
 * set share one thread, so their operations run one at a time).
 */
@Singleton
public class BlueServiceRegistry {
  private final Map<OperationType, Class<? extends Annotation>> mOperationToQueue =
      Maps.newHashMap();
  private final Map<Class<? extends Annotation>, Class<? extends Annotation>> mQueueToQueueSet =
      Maps.newHashMap();

  public synchronized void registerOperation(
      OperationType operationType, Class<? extends Annotation> queue) {
    mOperationToQueue.put(operationType, queue);
  }

  public synchronized void registerQueueToQueueSet(
      Class<? extends Annotation> queue, Class<? extends Annotation> queueSet) {
    mQueueToQueueSet.put(queue, queueSet);
  }

  /**
   * The queue registered for the operation type, or null.
   */
  @Nullable
  public synchronized Class<? extends Annotation> getQueueForOperation(
      OperationType operationType) {
    return mOperationToQueue.get(operationType);
  }

  /**
   * The queue set the queue belongs to, or null.
   */
  @Nullable
  public synchronized Class<? extends Annotation> getQueueSetForQueue(
      Class<? extends Annotation> queue) {
    return mQueueToQueueSet.get(queue);
  }
}

package com.facebook.fbservice.service;

import java.lang.annotation.Annotation;

/**
 * Told by the BlueServiceQueueManager when an operation is queued on a queue and when a queue has
 * no operation left. Modules add their hooks to this multibinding.
 */
public interface BlueServiceQueueHook {
  void onOperationQueued(Class<? extends Annotation> queueName);

  void onQueueEmpty(Class<? extends Annotation> queueName);
}

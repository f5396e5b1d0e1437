package com.facebook.backgroundtasks;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.annotation.Annotation;
import java.util.Set;

/**
 * A job that the BackgroundTaskRunner starts when the task wants to run and the runner allows it.
 * Modules add their tasks to the BackgroundTask multibinding.
 */
public interface BackgroundTask {
  /**
   * The task's unique name, by which other tasks name it as a dependency.
   */
  String getName();

  /**
   * The names of the tasks that must not have failed for this one to run.
   */
  Set<String> getDependencies();

  /**
   * Called once by the runner that will run the task.
   */
  void init(BackgroundTaskRunnerCallback callback);

  /**
   * Annotations that group the task, such as the product area it belongs to.
   */
  Set<Class<? extends Annotation>> getTags();

  /**
   * The service queues that must have nothing pending for the task to run.
   */
  Set<Class<? extends Annotation>> getServiceQueuesThatNeedToBeIdle();

  boolean wantsToBeRunNow();

  /**
   * Starts the work; the future gets its result, or null when there was nothing to do.
   */
  ListenableFuture<BackgroundResult> start();
}

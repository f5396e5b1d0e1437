package com.facebook.backgroundtasks;

/**
 * This interface wraps calling back to the BackgroundTaskRunner from the background tasks
 * themselves. This allows the tasks to be reasonably abstracted from the runner and tasks
 * to be configured up front before the runner is instantiated.
 */
public interface BackgroundTaskRunnerCallback {

  /**
   * @see BackgroundTaskRunner#ping()
   */
  public void ping();
}

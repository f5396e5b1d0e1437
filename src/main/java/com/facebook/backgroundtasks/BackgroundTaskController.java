package com.facebook.backgroundtasks;

/**
 * Says whether a background task is switched off, so that the runner leaves it alone. Nothing in
 * the app switches a task off, so every task is enabled.
 */
public class BackgroundTaskController {
  public boolean isTaskDisabled(BackgroundTask task) {
    return false;
  }
}

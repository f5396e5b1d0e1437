package com.facebook.backgroundtasks;

/**
 * Says whether what a background task needs beyond its dependencies and idle queues is in place.
 * No task of the app declares such a need, so every task's prerequisites are satisfied.
 */
public class BackgroundTaskPrerequisiteChecker {
  public boolean arePrerequisiteSatisfied(BackgroundTask task) {
    return true;
  }
}

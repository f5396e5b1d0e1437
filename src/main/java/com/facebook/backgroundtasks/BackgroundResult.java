package com.facebook.backgroundtasks;

/**
 * The outcome of a background task's run; an unsuccessful one is retried after a delay.
 */
public class BackgroundResult {
  public final boolean successful;

  public BackgroundResult(boolean successful) {
    this.successful = successful;
  }
}

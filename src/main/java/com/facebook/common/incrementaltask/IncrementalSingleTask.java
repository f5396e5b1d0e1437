package com.facebook.common.incrementaltask;

public abstract class IncrementalSingleTask extends IncrementalTask {
  // Internal state about whether or not the child task has executed yet.
  private boolean mHasExecuted = false;
  
  @Override
  public void reset() {
    super.reset();
    mHasExecuted = false;
  }

  @Override
  protected void doSomeWork() {
    // The guard makes execute run at most once per reset, even if doSomeWork is called again.
    if (!mHasExecuted) {
      execute();
      mHasExecuted = true;
    }
  }

  @Override
  protected boolean hasMoreWork() {
    return !mHasExecuted;
  }
  
  /**
   * The code to execute for this task.
   */
  protected abstract void execute();
}

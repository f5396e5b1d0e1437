package com.facebook.backgroundtasks;

import com.facebook.debug.log.BLog;
import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.FutureCallback;

/**
 * The future of a task's run, completed by the future of the work it started: success gives a
 * successful result, failure an unsuccessful one, so the future itself never fails.
 */
public class SimpleBackgroundResultFutureCallback extends AbstractFuture<BackgroundResult>
    implements FutureCallback<Object> {
  private final Class<?> mTag;

  public SimpleBackgroundResultFutureCallback(Class<?> tag) {
    mTag = tag;
  }

  @Override
  public void onSuccess(Object result) {
    BLog.d(mTag, "Finished successfully");
    set(new BackgroundResult(true));
  }

  @Override
  public void onFailure(Throwable t) {
    BLog.d(mTag, "Finished with failure", t);
    set(new BackgroundResult(false));
  }
}

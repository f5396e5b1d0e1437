package com.facebook.common.async;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs a Runnable in the background: execute() hands it to AsyncTask's serial
 * background executor.
 */
public class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {
  private final Runnable mRunnable;

  public AsyncTaskRunner(Runnable runnable) {
    mRunnable = runnable;
  }

  @Override
  protected Void doInBackground(Void... params) {
    mRunnable.run();
    return null;
  }
}

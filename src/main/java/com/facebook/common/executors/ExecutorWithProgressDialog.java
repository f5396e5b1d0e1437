/*
 * Shows a spinning ProgressDialog, submits the work to the injected executor, and dismisses the
 * dialog through a callback on the UI executor once the future completes. The resource-id overload
 * resolves both strings and then delegates to the String overload.
 */
package com.facebook.common.executors;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Run work on a background thread with progress dialog
 */
public class ExecutorWithProgressDialog {
  private final Context mContext;
  private final ListeningExecutorService mExecutorService;
  private final Executor mUiExecutor;

  @Inject
  public ExecutorWithProgressDialog(
      Context context,
      @DefaultExecutorService ListeningExecutorService executorService,
      @ForUiThread Executor uiExecutor) {
    mContext = context;
    mExecutorService = executorService;
    mUiExecutor = uiExecutor;
  }

  /**
   * Show a loading dialog while the {@link Runnable} runs on a background thread.
   */
  public void runWithProgressOnWorkerThread(
      int titleResource,
      int messageResource,
      Runnable work) {
    String title = mContext.getString(titleResource);
    String message = mContext.getString(messageResource);
    runWithProgressOnWorkerThread(title, message, work);
  }

  /**
   * Show a loading dialog while the {@link Runnable} runs on a background thread.
   */
  public void runWithProgressOnWorkerThread(
      String title,
      String message,
      Runnable work) {
    // The dialog is indeterminate and is shown before the work is submitted, so it already exists
    // by the time either callback dismisses it.
    final ProgressDialog progressDialog = ProgressDialog.show(mContext, title, message, true);

    ListenableFuture<?> future = mExecutorService.submit(work);

    FutureCallback<Object> callback = new FutureCallback<Object>() {
      @Override
      public void onSuccess(Object result) {
        progressDialog.dismiss();
      }

      @Override
      public void onFailure(Throwable t) {
        // Failure or cancellation also dismisses the dialog; the Throwable is not passed on, so
        // callers learn nothing of the failure from this class.
        progressDialog.dismiss();
      }
    };

    // Dismissal is sent to the UI executor, so the dialog is touched only on that executor's
    // thread, whichever pool thread finished the work.
    Futures.addCallback(future, callback, mUiExecutor);
  }
}

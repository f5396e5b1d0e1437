/*
 * Builds ExecutorWithProgressDialog from the injected Context, the ListeningExecutorService
 * qualified by DefaultExecutorService, and the Executor qualified by ForUiThread.
 */
package com.facebook.common.executors;

import android.content.Context;

import com.facebook.inject.AbstractProvider;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Executor;

public final class ExecutorWithProgressDialogAutoProvider extends AbstractProvider<ExecutorWithProgressDialog> {
  @Override
  public ExecutorWithProgressDialog get() {
    return new ExecutorWithProgressDialog(
      getInstance(Context.class),
      getInstance(ListeningExecutorService.class, DefaultExecutorService.class),
      getInstance(Executor.class, ForUiThread.class)
    );
  }
}

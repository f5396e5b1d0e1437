/*
 * Builds a new WakingExecutorService on each get(), with the injected PowerManager and the Handler
 * bound under ForUiThread.
 */
package com.facebook.common.executors;

import android.os.Handler;
import android.os.PowerManager;

import com.facebook.inject.AbstractProvider;

/**
 * Provider for {@link WakingExecutorService} on the UI thread's Handler.
 */
public final class WakingExecutorServiceAutoProvider
    extends AbstractProvider<WakingExecutorService> {
  @Override
  public WakingExecutorService get() {
    return new WakingExecutorService(
        getInstance(PowerManager.class),
        getInstance(Handler.class, ForUiThread.class));
  }
}

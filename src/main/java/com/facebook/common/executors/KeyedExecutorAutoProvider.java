package com.facebook.common.executors;

import com.facebook.common.time.MonotonicClock;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

/**
 * Provider for {@link KeyedExecutor}: its tasks run on the default executor service.
 */
public final class KeyedExecutorAutoProvider extends AbstractProvider<KeyedExecutor> {
  @Override
  public KeyedExecutor get() {
    return new KeyedExecutor(
        getInstance(ExecutorService.class, DefaultExecutorService.class),
        getInstance(MonotonicClock.class));
  }
}

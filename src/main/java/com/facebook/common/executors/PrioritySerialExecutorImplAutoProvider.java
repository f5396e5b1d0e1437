package com.facebook.common.executors;

import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

/**
 * Provider for {@link PrioritySerialExecutorImpl} over the default executor service; each call
 * makes a new serial executor.
 */
public final class PrioritySerialExecutorImplAutoProvider
    extends AbstractProvider<PrioritySerialExecutorImpl> {
  @Override
  public PrioritySerialExecutorImpl get() {
    return new PrioritySerialExecutorImpl(
        getInstance(ExecutorService.class, DefaultExecutorService.class));
  }
}

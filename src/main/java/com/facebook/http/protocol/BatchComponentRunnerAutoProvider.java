/*
 * Builds a new BatchComponentRunner on each get call and takes its MethodBatcher from getInstance.
 */
package com.facebook.http.protocol;

import com.facebook.inject.AbstractProvider;

public final class BatchComponentRunnerAutoProvider extends AbstractProvider<BatchComponentRunner> {
  @Override
  public BatchComponentRunner get() {
    return new BatchComponentRunner(
        getInstance(MethodBatcher.class));
  }
}

/*
 * Creates a fresh BatchControllerRegistry, with its own pair of controllers, on each get call.
 */
package com.facebook.http.protocol;

import com.facebook.inject.AbstractProvider;

public final class BatchControllerRegistryAutoProvider extends AbstractProvider<BatchControllerRegistry> {
  @Override
  public BatchControllerRegistry get() {
    return new BatchControllerRegistry(
        );
  }
}

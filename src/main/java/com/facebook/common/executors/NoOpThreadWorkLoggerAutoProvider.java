/*
 * Supplies a NoOpThreadWorkLogger to the injector, building a new one on each get() call.
 */
package com.facebook.common.executors;

import com.facebook.inject.AbstractProvider;

/**
 * Provider for {@link NoOpThreadWorkLogger}.
 */
public final class NoOpThreadWorkLoggerAutoProvider extends AbstractProvider<NoOpThreadWorkLogger> {
  @Override
  public NoOpThreadWorkLogger get() {
    return new NoOpThreadWorkLogger();
  }
}

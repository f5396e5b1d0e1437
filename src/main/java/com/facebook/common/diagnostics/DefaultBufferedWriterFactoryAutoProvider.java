package com.facebook.common.diagnostics;

import com.facebook.inject.AbstractProvider;

/**
 * Auto-generated class to provide instances of {@link DefaultBufferedWriterFactory}.
 */
public final class DefaultBufferedWriterFactoryAutoProvider extends AbstractProvider<DefaultBufferedWriterFactory> {
  /**
   * The factory holds no state, so a new instance per call is fine.
   */
  @Override
  public DefaultBufferedWriterFactory get() {
    return new DefaultBufferedWriterFactory();
  }
}

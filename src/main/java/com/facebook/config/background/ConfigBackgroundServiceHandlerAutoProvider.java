/*
 * Builds the handler from the injector, passing the shared BatchComponentRunner and the set of all
 * ConfigurationComponents contributed through set bindings.
 */
package com.facebook.config.background;

import com.facebook.http.protocol.BatchComponentRunner;
import com.facebook.inject.AbstractProvider;

public final class ConfigBackgroundServiceHandlerAutoProvider extends AbstractProvider<ConfigBackgroundServiceHandler> {
  @Override
  public ConfigBackgroundServiceHandler get() {
    return new ConfigBackgroundServiceHandler(getInstance(BatchComponentRunner.class), getSet(ConfigurationComponent.class));
  }
}

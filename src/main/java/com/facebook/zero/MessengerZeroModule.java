/*
 * Installs the shared zero-rating module and supplies the ZeroConfiguration binding it asserts
 * through the Messenger auto-provider.
 */
package com.facebook.zero;

import com.facebook.inject.AbstractModule;
import com.facebook.zero.config.MessengerZeroConfigurationAutoProvider;
import com.facebook.zero.config.ZeroConfiguration;

public class MessengerZeroModule extends AbstractModule {
  @Override
  public void configure() {
    install(new AppZeroModule());
    bind(ZeroConfiguration.class).toProvider(new MessengerZeroConfigurationAutoProvider());
  }
}

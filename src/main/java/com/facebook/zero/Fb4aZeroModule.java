/*
 * Installs the shared zero-rating module and supplies the ZeroConfiguration binding it asserts
 * through the Fb4a auto-provider.
 */
package com.facebook.zero;

import com.facebook.inject.AbstractModule;
import com.facebook.zero.config.Fb4aZeroConfigurationAutoProvider;
import com.facebook.zero.config.ZeroConfiguration;

public class Fb4aZeroModule extends AbstractModule {
  @Override
  public void configure() {
    install(new AppZeroModule());
    bind(ZeroConfiguration.class).toProvider(new Fb4aZeroConfigurationAutoProvider());
  }
}

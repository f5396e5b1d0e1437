/*
 * Binds AppRestarter to its auto provider, so each injection of AppRestarter goes through
 * AppRestarterAutoProvider.get().
 */
package com.facebook.apprestarter;

import com.facebook.inject.AbstractLibraryModule;

/**
 * Binds the AppRestarter.
 */
public class AppRestarterModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(AppRestarter.class).toProvider(new AppRestarterAutoProvider());
  }
}

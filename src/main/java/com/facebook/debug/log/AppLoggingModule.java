package com.facebook.debug.log;

import com.facebook.inject.AbstractModule;

/**
 * A module that binds the app logging prefix under {@link AppLoggingPrefix}.
 */
public class AppLoggingModule extends AbstractModule {

  private final String mAppLoggingPrefix;

  public AppLoggingModule(String appLoggingPrefix) {
    mAppLoggingPrefix = appLoggingPrefix;
  }

  @Override
  protected void configure() {
    // Installs LoggingModule alongside this module; the prefix is bound as a fixed instance.
    require(LoggingModule.class);
    bind(String.class).annotatedWith(AppLoggingPrefix.class).toInstance(mAppLoggingPrefix);
  }
}

package com.facebook.gk;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.prefs.shared.FbSharedPreferencesModule;

/**
 * Declares the set of GatekeeperSetProviders; gatekeeper values are read from preferences.
 */
public class GkModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(FbSharedPreferencesModule.class);
    declareMultiBinding(GatekeeperSetProvider.class);
  }
}

package com.facebook.homeintent;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The home-intent library's module, which the app module requires; LaunchablesModule binds the
 * HomeIntentHandlerHelper that the launcher uses.
 */
public class HomeIntentModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
  }
}

package com.facebook.common.appstate;

import com.facebook.base.module.FbBaseModule;
import com.facebook.inject.AbstractLibraryModule;

/**
 * The app state library: the AppStateManager, which the base module binds with the activity
 * listener that keeps it up to date.
 */
public class AppStateModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(FbBaseModule.class);
  }
}

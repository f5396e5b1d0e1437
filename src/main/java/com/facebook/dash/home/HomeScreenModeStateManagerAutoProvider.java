/*
 * Builds a HomeScreenModeStateManager for the injector, passing it the FbSharedPreferences
 * instance it looks up so the manager can read and watch the mode.
 */
package com.facebook.dash.home;

import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * GENERATED - DO NOT MODIFY BY HAND
 */
public final class HomeScreenModeStateManagerAutoProvider extends AbstractProvider<HomeScreenModeStateManager> {
  @Override
  public HomeScreenModeStateManager get() {
    return new HomeScreenModeStateManager(getInstance(com.facebook.prefs.shared.FbSharedPreferences.class));
  }
}

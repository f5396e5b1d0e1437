package com.facebook.prefs.shared;

import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.inject.AbstractLibraryModule;

/**
 * What every app shares for FbSharedPreferences: the preferences are loaded in the high-priority
 * background init phase. The app's own module binds FbSharedPreferences to its store (see
 * AppSharedPreferencesModule).
 */
public class FbSharedPreferencesModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bindMulti(INeedInit.class, NeedsHighPriorityInitOnBackgroundThread.class)
        .add(FbSharedPreferences.class);
  }
}

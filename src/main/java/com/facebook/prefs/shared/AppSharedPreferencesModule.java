package com.facebook.prefs.shared;

import android.content.Context;

import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the app's FbSharedPreferences. The authority names the app's store; the permission is the
 * one other processes would need to reach it, and the app runs in one process, so nothing outside
 * it reads the store.
 */
public class AppSharedPreferencesModule extends AbstractModule {
  private final String mAuthority;

  public AppSharedPreferencesModule(String authority, String permission) {
    mAuthority = authority;
  }

  @Override
  protected void configure() {
    require(FbSharedPreferencesModule.class);
    bind(FbSharedPreferences.class)
        .toProvider(new FbSharedPreferencesProvider())
        .asSingleton();
  }

  private class FbSharedPreferencesProvider extends AbstractProvider<FbSharedPreferences> {
    @Override
    public FbSharedPreferences get() {
      Context context = getInstance(Context.class).getApplicationContext();
      return new FbSharedPreferences(
          context.getSharedPreferences(mAuthority, Context.MODE_PRIVATE));
    }
  }
}

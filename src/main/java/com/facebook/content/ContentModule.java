/*
 * Binds SecureContextHelper as a singleton built by a nested provider; the helper holds no
 * per-instance state, so one shared object serves every class that injects it.
 */
package com.facebook.content;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the SecureContextHelper that starts the app's activities.
 */
public class ContentModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(SecureContextHelper.class).toProvider(new SecureContextHelperProvider()).asSingleton();
  }

  private static class SecureContextHelperProvider extends AbstractProvider<SecureContextHelper> {
    @Override
    public SecureContextHelper get() {
      return new SecureContextHelper();
    }
  }
}

/*
 * Registers a provider that makes a new UserInteractionController on each call. Listeners and the
 * interacting flag live in each instance, so only callers holding the same controller see each
 * other's changes.
 */
package com.facebook.common.userinteraction;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the one UserInteractionController of the app.
 */
public class UserInteractionModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(UserInteractionController.class)
        .toProvider(new UserInteractionControllerProvider())
        .asSingleton();
  }

  private static class UserInteractionControllerProvider
      extends AbstractProvider<UserInteractionController> {
    @Override
    public UserInteractionController get() {
      return new UserInteractionController();
    }
  }
}

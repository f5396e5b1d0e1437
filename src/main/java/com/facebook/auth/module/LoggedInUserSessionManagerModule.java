/*
 * Supplies the session bindings that LoggedInUserAuthModule asserts. The single
 * LoggedInUserSessionManager serves as AuthDataStore and LoggedInUserAuthDataStore, and through
 * LoggedInUserProvider it is also the source of the @LoggedInUser User. The module also registers
 * an access-token observer factory in the FbHttpFlowObserverFactory multibinding. It requires
 * LoggedInUserAuthModule, which in turn depends on these bindings, so the two are loaded together.
 */
package com.facebook.auth.module;

import com.facebook.auth.annotations.LoggedInUser;
import com.facebook.auth.datastore.AuthDataStore;
import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.datastore.LoggedInUserSessionManagerAutoProvider;
import com.facebook.auth.protocol.AccessTokenHttpObserverFactory;
import com.facebook.auth.protocol.AccessTokenHttpObserverFactoryAutoProvider;
import com.facebook.http.observer.FbHttpFlowObserverFactory;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.user.model.User;

/**
 * The binding of LoggedInUserSessionManager, and AuthDataStore, LoggedInUserAuthDataStore, etc.
 */
public class LoggedInUserSessionManagerModule extends AbstractModule {
  @Override
  protected void configure() {
    require(LoggedInUserAuthModule.class);

    bind(LoggedInUserSessionManager.class).toProvider(
        new LoggedInUserSessionManagerAutoProvider())
        .asSingleton();
    // Both interfaces are linked to the manager class, so their lookups resolve through its
    // singleton binding above.
    bind(AuthDataStore.class).to(LoggedInUserSessionManager.class);
    bind(LoggedInUserAuthDataStore.class).to(LoggedInUserSessionManager.class);

    bind(AccessTokenHttpObserverFactory.class)
        .toProvider(new AccessTokenHttpObserverFactoryAutoProvider())
        .asSingleton();
    bindMulti(FbHttpFlowObserverFactory.class).add(AccessTokenHttpObserverFactory.class);

    bind(User.class).annotatedWith(LoggedInUser.class).toProvider(new LoggedInUserProvider());
  }

  /**
   * Asks the session manager for its current logged-in user on every get(); the result can be
   * null, which the user-id, user-key and employee providers handle.
   */
  private static class LoggedInUserProvider extends AbstractProvider<User> {
    @Override
    public User get() {
      return getInstance(LoggedInUserSessionManager.class).getLoggedInUser();
    }
  }
}

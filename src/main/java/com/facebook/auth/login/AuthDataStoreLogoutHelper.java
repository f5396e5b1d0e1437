package com.facebook.auth.login;

import com.facebook.auth.component.AuthComponent;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.userscope.UserScope;

import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Logs the session out: each AuthComponent runs its beforeLogout while the session is still in
 * place, then the session's user and credentials are cleared and the user-scoped instances
 * dropped.
 */
public class AuthDataStoreLogoutHelper {
  private final LoggedInUserSessionManager mLoggedInUserSessionManager;
  private final Provider<Set<AuthComponent>> mAuthComponentsProvider;
  private final UserScope mUserScope;

  @Inject
  public AuthDataStoreLogoutHelper(
      LoggedInUserSessionManager loggedInUserSessionManager,
      Provider<Set<AuthComponent>> authComponentsProvider,
      UserScope userScope) {
    mLoggedInUserSessionManager = loggedInUserSessionManager;
    mAuthComponentsProvider = authComponentsProvider;
    mUserScope = userScope;
  }

  public void logout() {
    mLoggedInUserSessionManager.beginLogout();
    try {
      for (AuthComponent authComponent : mAuthComponentsProvider.get()) {
        authComponent.beforeLogout();
      }
      mLoggedInUserSessionManager.clearUserAuthData();
      mUserScope.clear();
    } finally {
      mLoggedInUserSessionManager.endLogout();
    }
  }
}

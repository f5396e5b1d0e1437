/*
 * Builds an AuthDataStoreLogoutHelper from the injector's session manager and UserScope, passing
 * the AuthComponent multibinding as a provider so logout() reads the set each time it runs.
 */
package com.facebook.auth.login;

import com.facebook.auth.component.AuthComponent;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.userscope.UserScope;
import com.facebook.inject.AbstractProvider;

public final class AuthDataStoreLogoutHelperAutoProvider
    extends AbstractProvider<AuthDataStoreLogoutHelper> {
  @Override
  public AuthDataStoreLogoutHelper get() {
    return new AuthDataStoreLogoutHelper(
        getInstance(LoggedInUserSessionManager.class),
        getSetProvider(AuthComponent.class),
        getInstance(UserScope.class));
  }
}

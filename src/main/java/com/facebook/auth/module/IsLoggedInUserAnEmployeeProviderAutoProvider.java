/*
 * Builds IsLoggedInUserAnEmployeeProvider for the injector, handing it providers rather than
 * values for the @LoggedInUser User and FbSharedPreferences, so each of its get() calls looks them
 * up again.
 */
package com.facebook.auth.module;

import com.facebook.auth.annotations.LoggedInUser;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.User;

public final class IsLoggedInUserAnEmployeeProviderAutoProvider extends AbstractProvider<IsLoggedInUserAnEmployeeProvider> {
  @Override
  public IsLoggedInUserAnEmployeeProvider get() {
    return new IsLoggedInUserAnEmployeeProvider(getProvider(User.class, LoggedInUser.class),
        getProvider(FbSharedPreferences.class));
  }
}

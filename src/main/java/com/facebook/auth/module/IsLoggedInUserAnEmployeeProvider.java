/*
 * Answers whether the logged-in user is an employee as a three-valued TriState. The answer is read
 * again from the injected preference and user providers on every get() call. UNSET means the
 * answer is not known yet, either because preferences are not initialized or because no user is
 * logged in.
 */
package com.facebook.auth.module;

import com.facebook.auth.annotations.LoggedInUser;
import com.facebook.common.util.TriState;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.user.model.User;

import javax.inject.Inject;
import javax.inject.Provider;

public class IsLoggedInUserAnEmployeeProvider implements Provider<TriState> {
  private final Provider<User> loggedInUserProvider;
  private final Provider<FbSharedPreferences> mFbSharedPreferencesProvider;

  @Inject
  public IsLoggedInUserAnEmployeeProvider(
      @LoggedInUser Provider<User> loggedInUserProvider,
      Provider<FbSharedPreferences> fbSharedPreferencesProvider) {
    this.loggedInUserProvider = loggedInUserProvider;
    this.mFbSharedPreferencesProvider = fbSharedPreferencesProvider;
  }

  @Override
  public TriState get() {
    TriState isEmployee;
    FbSharedPreferences fbSharedPreferences = mFbSharedPreferencesProvider.get();
    // The user provider is consulted only after preferences report initialized; before that the
    // result is UNSET whatever the user.
    if (!fbSharedPreferences.isInitialized()) {
      isEmployee = TriState.UNSET;
    } else {
      User loggedInUser = loggedInUserProvider.get();
      if (loggedInUser == null) {
        isEmployee = TriState.UNSET;
      } else if (loggedInUser.getIsEmployee()) {
        isEmployee = TriState.YES;
      } else {
        isEmployee = TriState.NO;
      }
    }
    return isEmployee;
  }
}

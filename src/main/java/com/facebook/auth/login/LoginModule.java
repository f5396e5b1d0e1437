package com.facebook.auth.login;

import com.facebook.auth.component.AbstractAuthComponent;
import com.facebook.auth.component.AuthComponent;
import com.facebook.auth.module.LoggedInUserAuthModule;
import com.facebook.auth.privacy.IHaveUserData;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

import java.util.Set;

import javax.inject.Provider;

/**
 * Logging in and out for the libraries that keep the user's data: on logout, while the session is
 * still in place, each holder of the user's data (the IHaveUserData set) clears it.
 */
public class LoginModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(LoggedInUserAuthModule.class);

    declareMultiBinding(IHaveUserData.class);
    bind(UserDataCleaner.class).toProvider(new UserDataCleanerProvider()).asSingleton();
    bindMulti(AuthComponent.class).add(UserDataCleaner.class);
  }

  static class UserDataCleaner extends AbstractAuthComponent {
    private final Provider<Set<IHaveUserData>> mUserDataHoldersProvider;

    UserDataCleaner(Provider<Set<IHaveUserData>> userDataHoldersProvider) {
      mUserDataHoldersProvider = userDataHoldersProvider;
    }

    @Override
    public void beforeLogout() {
      for (IHaveUserData userDataHolder : mUserDataHoldersProvider.get()) {
        userDataHolder.clearUserData();
      }
    }
  }

  private static class UserDataCleanerProvider extends AbstractProvider<UserDataCleaner> {
    @Override
    public UserDataCleaner get() {
      return new UserDataCleaner(getSetProvider(IHaveUserData.class));
    }
  }
}

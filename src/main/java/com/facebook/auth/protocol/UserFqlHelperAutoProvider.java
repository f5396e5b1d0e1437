/*
 * Makes a new UserFqlHelper on each get(), with nothing to inject.
 */
package com.facebook.auth.protocol;

import com.facebook.inject.AbstractProvider;

public final class UserFqlHelperAutoProvider extends AbstractProvider<UserFqlHelper> {
  @Override
  public UserFqlHelper get() {
    return new UserFqlHelper();
  }
}

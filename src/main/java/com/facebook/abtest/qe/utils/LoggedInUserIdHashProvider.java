/*
 * Supplies the logged-in user's ID hashed with SHA-1 as an injectable String, or null when no user
 * is logged in.
 */
package com.facebook.abtest.qe.utils;

import com.facebook.auth.annotations.LoggedInUser;
import com.facebook.inject.AbstractProvider;
import com.facebook.user.model.User;

public class LoggedInUserIdHashProvider extends AbstractProvider<String> {

  @Override
  public String get() {
    User user = getInstance(User.class, LoggedInUser.class);
    return user != null ? UIDHashingUtil.hashUID(user.getId()) : null;
  }

}

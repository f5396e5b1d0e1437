/*
 * Implements UserCache with a lookup that finds nothing, returning null for every key.
 */
package com.facebook.user.cache;

import com.facebook.user.model.User;
import com.facebook.user.model.UserKey;

public class EmptyUserCache implements UserCache {

  @Override
  public User getUserByKey(UserKey userKey) {
    return null;
  }

}

/*
 * Declares a single lookup from a UserKey to a User.
 */
package com.facebook.user.cache;

import com.facebook.user.model.User;
import com.facebook.user.model.UserKey;

public interface UserCache {
  public User getUserByKey(UserKey key);
}

package com.facebook.auth.datastore;

import com.facebook.user.model.User;

/**
 * Adds support for incremental updates when setting the {@code User} object
 */
public interface LoggedInUserAuthDataStoreIncremental {
  /**
   * Fields left unset or empty in me may keep the previously stored values.
   */
  void saveLoggedInUserIncremental(User me);
}

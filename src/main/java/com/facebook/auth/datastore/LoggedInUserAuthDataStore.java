package com.facebook.auth.datastore;

import com.facebook.user.model.User;

public interface LoggedInUserAuthDataStore extends AuthDataStore {

  /**
   * Check to see if the user is currently logged in or not.
   */
  public boolean isLoggedIn();

  /**
   * Implementations may always return false when they do not track logout progress.
   */
  public boolean isLoggingOut();

  public User getLoggedInUser();
}

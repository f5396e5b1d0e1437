package com.facebook.user.model;

/**
 * A user together with the identifier it is reached by.
 */
public class UserWithIdentifier {
  private final User mUser;
  private final UserIdentifier mIdentifier;

  public UserWithIdentifier(User user, UserIdentifier identifier) {
    mUser = user;
    mIdentifier = identifier;
  }

  public User getUser() {
    return mUser;
  }

  public UserIdentifier getIdentifier() {
    return mIdentifier;
  }
}

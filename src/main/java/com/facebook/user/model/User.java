/*
 * An immutable user value made from a UserBuilder, whose build passes the builder to the
 * package-private constructor. The constructor copies every builder value and derives the UserKey
 * from type and id, so two users with the same type and id give equal keys.
 */
package com.facebook.user.model;

import com.facebook.common.util.TriState;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A user as the app keeps it: id, name, contact points and, for the logged-in user, the access
 * token. Built by UserBuilder.
 */
@Immutable
public class User {
  /**
   * Where a user's id comes from.
   */
  public enum Type {
    FACEBOOK,
  }

  private final Type mType;
  private final String mId;
  private final UserKey mKey;
  @Nullable private final Name mName;
  private final ImmutableList<String> mEmailAddresses;
  private final ImmutableList<String> mPhoneNumbers;
  @Nullable private final String mAuthToken;
  private final TriState mIsPushable;
  private final boolean mIsEmployee;

  User(UserBuilder builder) {
    mType = builder.getType();
    mId = builder.getId();
    // The key is derived once here, so it always matches getType and getId.
    mKey = new UserKey(mType, mId);
    mName = builder.getName();
    mEmailAddresses = builder.getEmailAddresses();
    mPhoneNumbers = builder.getPhoneNumbers();
    mAuthToken = builder.getAuthToken();
    // UNSET, not null, when the builder never set it, since UserBuilder starts with UNSET.
    mIsPushable = builder.getIsPushable();
    mIsEmployee = builder.getIsEmployee();
  }

  public Type getType() {
    return mType;
  }

  public String getId() {
    return mId;
  }

  public UserKey getKey() {
    return mKey;
  }

  @Nullable
  public Name getName() {
    return mName;
  }

  public ImmutableList<String> getEmailAddresses() {
    return mEmailAddresses;
  }

  public ImmutableList<String> getPhoneNumbers() {
    return mPhoneNumbers;
  }

  @Nullable
  public String getAuthToken() {
    return mAuthToken;
  }

  public TriState getIsPushable() {
    return mIsPushable;
  }

  public boolean getIsEmployee() {
    return mIsEmployee;
  }
}

/*
 * Collects a User's values through chained setters and makes the User on build. setFrom fills
 * every field from an existing user, so a caller can change a few fields and build again. The
 * builder starts with empty email and phone lists, UNSET for pushable and false for employee.
 * Type, id, name and token stay null until they are set.
 */
package com.facebook.user.model;

import com.facebook.common.util.TriState;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Builds a User; setFrom copies another user's values to change some of them.
 */
public class UserBuilder {
  private User.Type mType;
  private String mId;
  @Nullable private Name mName;
  private ImmutableList<String> mEmailAddresses = ImmutableList.of();
  private ImmutableList<String> mPhoneNumbers = ImmutableList.of();
  @Nullable private String mAuthToken;
  private TriState mIsPushable = TriState.UNSET;
  private boolean mIsEmployee;

  /**
   * Takes the user's immutable lists as they are, without copying them.
   */
  public UserBuilder setFrom(User user) {
    mType = user.getType();
    mId = user.getId();
    mName = user.getName();
    mEmailAddresses = user.getEmailAddresses();
    mPhoneNumbers = user.getPhoneNumbers();
    mAuthToken = user.getAuthToken();
    mIsPushable = user.getIsPushable();
    mIsEmployee = user.getIsEmployee();
    return this;
  }

  public UserBuilder setType(User.Type type) {
    mType = type;
    return this;
  }

  public User.Type getType() {
    return mType;
  }

  public UserBuilder setId(String id) {
    mId = id;
    return this;
  }

  public String getId() {
    return mId;
  }

  public UserBuilder setName(@Nullable Name name) {
    mName = name;
    return this;
  }

  @Nullable
  public Name getName() {
    return mName;
  }

  public UserBuilder setEmailAddresses(List<String> emailAddresses) {
    // Copied into an ImmutableList, so later changes to the caller's list do not reach the user;
    // copyOf throws on a null element.
    mEmailAddresses = ImmutableList.copyOf(emailAddresses);
    return this;
  }

  public ImmutableList<String> getEmailAddresses() {
    return mEmailAddresses;
  }

  public UserBuilder setPhoneNumbers(List<String> phoneNumbers) {
    mPhoneNumbers = ImmutableList.copyOf(phoneNumbers);
    return this;
  }

  public ImmutableList<String> getPhoneNumbers() {
    return mPhoneNumbers;
  }

  public UserBuilder setAuthToken(@Nullable String authToken) {
    mAuthToken = authToken;
    return this;
  }

  @Nullable
  public String getAuthToken() {
    return mAuthToken;
  }

  public UserBuilder setIsPushable(TriState isPushable) {
    mIsPushable = isPushable;
    return this;
  }

  public TriState getIsPushable() {
    return mIsPushable;
  }

  public UserBuilder setIsEmployee(boolean isEmployee) {
    mIsEmployee = isEmployee;
    return this;
  }

  public boolean getIsEmployee() {
    return mIsEmployee;
  }

  /**
   * Each call makes a new User from the current values, so the builder can be changed and built
   * again.
   */
  public User build() {
    return new User(this);
  }
}

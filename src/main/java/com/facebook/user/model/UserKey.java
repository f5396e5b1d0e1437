/*
 * Identifies a user by type and id and can serve as a map key: equals and hashCode both use
 * exactly those two values, and toString joins them as type:id, such as FACEBOOK:123.
 */
package com.facebook.user.model;

import com.google.common.base.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * Names one user: the type of its id and the id.
 */
@Immutable
public class UserKey {
  private final User.Type mType;
  private final String mId;

  public UserKey(User.Type type, String id) {
    mType = type;
    mId = id;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UserKey)) {
      return false;
    }
    UserKey that = (UserKey) o;
    return mType == that.mType && Objects.equal(mId, that.mId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(mType, mId);
  }

  @Override
  public String toString() {
    return mType + ":" + mId;
  }
}

/*
 * Supplies the injector with a new UserSerialization on each get call.
 */
package com.facebook.user.model;

import com.facebook.inject.AbstractProvider;

public final class UserSerializationAutoProvider extends AbstractProvider<UserSerialization> {
  @Override
  public UserSerialization get() {
    return new UserSerialization();
  }
}

package com.facebook.user.module;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.user.model.UserSerialization;
import com.facebook.user.model.UserSerializationAutoProvider;

/**
 * The user model's bindings: the serialization the session stores the logged-in user with.
 */
public class UserModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(UserSerialization.class).toProvider(new UserSerializationAutoProvider()).asSingleton();
  }
}

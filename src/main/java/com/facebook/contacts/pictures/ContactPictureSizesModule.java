package com.facebook.contacts.pictures;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The module of the contact picture sizes. Nothing in this app shows contact pictures, so it binds
 * nothing yet; LoggedInUserAuthModule requires it.
 */
public class ContactPictureSizesModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
  }
}

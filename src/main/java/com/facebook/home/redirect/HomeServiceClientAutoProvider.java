/*
 * Supplies the injector with a new HomeServiceClient, built with its no-argument constructor, on
 * each get call.
 */
package com.facebook.home.redirect;

import com.facebook.inject.AbstractProvider;

/**
 * Provider class for {@link HomeServiceClient}.
 */
public final class HomeServiceClientAutoProvider extends AbstractProvider<HomeServiceClient>  {

  @Override
  public HomeServiceClient get() {

      return new HomeServiceClient();
  }
}

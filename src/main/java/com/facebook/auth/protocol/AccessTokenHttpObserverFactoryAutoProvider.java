/*
 * Makes a new AccessTokenHttpObserverFactory on each get(); the factory takes no dependencies and
 * its own get() returns null.
 */
package com.facebook.auth.protocol;

import com.facebook.inject.AbstractProvider;

public final class AccessTokenHttpObserverFactoryAutoProvider
    extends AbstractProvider<AccessTokenHttpObserverFactory> {
  @Override
  public AccessTokenHttpObserverFactory get() {
    return new AccessTokenHttpObserverFactory();
  }
}

/*
 * Makes a new AuthEventBus, a plain Guava EventBus, on each get() call.
 */
package com.facebook.auth.event;

import com.facebook.inject.AbstractProvider;

public final class AuthEventBusAutoProvider extends AbstractProvider<AuthEventBus> {
  @Override
  public AuthEventBus get() {
    return new AuthEventBus();
  }
}

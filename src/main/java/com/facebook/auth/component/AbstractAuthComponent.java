package com.facebook.auth.component;

import com.facebook.auth.protocol.AuthenticationResult;

/**
 * An {@link AuthComponent} that does nothing at each step, so a subclass overrides only the steps
 * it cares about.
 */
public abstract class AbstractAuthComponent implements AuthComponent {

  @Override
  public void authComplete(AuthenticationResult authenticationResult) {
  }

  @Override
  public void beforeLogout() {
  }
}

package com.facebook.auth.component;

import com.facebook.auth.protocol.AuthenticationResult;

/**
 * A part of the app that takes part in login and logout. Modules add their components to the
 * AuthComponent multibinding; the login and logout paths call each one in turn.
 */
public interface AuthComponent {

  /**
   * Called once a login has completed.
   */
  void authComplete(AuthenticationResult authenticationResult);

  /**
   * Called before a logout proceeds, while the session's data is still in place.
   */
  void beforeLogout();
}

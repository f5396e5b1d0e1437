package com.facebook.crypto.keychain;

import com.facebook.auth.component.AbstractAuthComponent;
import com.facebook.auth.protocol.AuthenticationResult;
import com.facebook.crypto.annotations.LoggedInUser;

import javax.inject.Inject;

/**
 * Component that ensures that a new key is created as needed and destroyed on user logout
 */
public class KeyChainComponent extends AbstractAuthComponent {

  private KeyChain mKeyChain;

  @Inject
  public KeyChainComponent(@LoggedInUser KeyChain keyChain) {
    mKeyChain = keyChain;
  }

  @Override
  public void authComplete(AuthenticationResult authenticationResult) {
    // Every login replaces any stored key, so data encrypted under an earlier session's key no
    // longer matches getKey.
    mKeyChain.generateKey();
  }

  @Override
  public void beforeLogout() {
    // Clears the stored key before logout proceeds.
    mKeyChain.destroyKey();
  }
}

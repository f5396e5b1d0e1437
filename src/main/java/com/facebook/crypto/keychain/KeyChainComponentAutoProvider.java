package com.facebook.crypto.keychain;

import com.facebook.crypto.annotations.LoggedInUser;
import com.facebook.inject.AbstractProvider;

/**
 * Automatically generated provider for {@link KeyChainComponent}.  Do not modify.
 */
public final class KeyChainComponentAutoProvider extends AbstractProvider<KeyChainComponent> {
  @Override
  public KeyChainComponent get() {
    // Requests the LoggedInUser binding, which is the shared singleton key chain.
    return new KeyChainComponent(getInstance(KeyChain.class, LoggedInUser.class));
  }
}

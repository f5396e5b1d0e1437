/*
 * Requires KeyChainModule for the key chain qualified with LoggedInUser, then binds a single
 * Crypto built over that key chain by the nested provider.
 */
package com.facebook.crypto;

import com.facebook.crypto.annotations.LoggedInUser;
import com.facebook.crypto.keychain.KeyChain;
import com.facebook.crypto.keychain.KeyChainModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the Crypto that the caches encrypt with, over the logged-in user's key chain.
 */
public class CryptoModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(KeyChainModule.class);

    bind(Crypto.class).toProvider(new CryptoProvider()).asSingleton();
  }

  private static class CryptoProvider extends AbstractProvider<Crypto> {
    @Override
    public Crypto get() {
      // The key chain is looked up when the provider runs, not while the module configures.
      return new Crypto(getInstance(KeyChain.class, LoggedInUser.class));
    }
  }
}

/*
 * Dependency-injection provider that builds a new InterstitialConfigurationComponent on each get
 * call, from the injector's FetchInterstitialsMethod and InterstitialManager instances.
 */
package com.facebook.interstitial.configuration;

import com.facebook.inject.AbstractProvider;
import com.facebook.interstitial.api.FetchInterstitialsMethod;
import com.facebook.interstitial.manager.InterstitialManager;

public final class InterstitialConfigurationComponentAutoProvider extends AbstractProvider<InterstitialConfigurationComponent> {
  @Override
  public InterstitialConfigurationComponent get() {
    return new InterstitialConfigurationComponent(getInstance(FetchInterstitialsMethod.class), getInstance(InterstitialManager.class));
  }
}

/*
 * Builds the InterstitialManager from the injector, using the set of every controller added to the
 * InterstitialController multibinding and the bound ObjectMapper.
 */
package com.facebook.interstitial.manager;

import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class InterstitialManagerAutoProvider extends AbstractProvider<InterstitialManager> {
  @Override
  public InterstitialManager get() {
    return new InterstitialManager(
        getSet(InterstitialController.class), getInstance(ObjectMapper.class));
  }
}

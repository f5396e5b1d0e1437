/*
 * Dependency-injection provider that builds a new FetchInterstitialsMethod on each get call, from
 * the injector's FqlApiRequestHelper and InterstitialManager instances.
 */
package com.facebook.interstitial.api;

import com.facebook.fql.FqlApiRequestHelper;
import com.facebook.inject.AbstractProvider;
import com.facebook.interstitial.manager.InterstitialManager;

public final class FetchInterstitialsMethodAutoProvider extends AbstractProvider<FetchInterstitialsMethod> {
  @Override
  public FetchInterstitialsMethod get() {
    return new FetchInterstitialsMethod(getInstance(FqlApiRequestHelper.class), getInstance(InterstitialManager.class));
  }
}

package com.facebook.interstitial.module;

import com.facebook.config.background.ConfigBackgroundModule;
import com.facebook.config.background.ConfigurationComponent;
import com.facebook.http.common.FbHttpModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.interstitial.api.FetchInterstitialsMethod;
import com.facebook.interstitial.api.FetchInterstitialsMethodAutoProvider;
import com.facebook.interstitial.configuration.InterstitialConfigurationComponent;
import com.facebook.interstitial.configuration.InterstitialConfigurationComponentAutoProvider;
import com.facebook.interstitial.manager.InterstitialController;
import com.facebook.interstitial.manager.InterstitialManager;
import com.facebook.interstitial.manager.InterstitialManagerAutoProvider;

/**
 * The interstitial manager, and the configuration component that fetches, with every periodic
 * configuration fetch, which interstitials the user is eligible for.
 */
public class InterstitialModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // The ConfigurationComponent multibinding that the component is added to below.
    require(ConfigBackgroundModule.class);
    require(FbHttpModule.class);

    bind(InterstitialManager.class)
        .toProvider(new InterstitialManagerAutoProvider())
        .asSingleton();
    bind(FetchInterstitialsMethod.class).toProvider(new FetchInterstitialsMethodAutoProvider());
    bind(InterstitialConfigurationComponent.class)
        .toProvider(new InterstitialConfigurationComponentAutoProvider());
    declareMultiBinding(InterstitialController.class);

    bindMulti(ConfigurationComponent.class).add(InterstitialConfigurationComponent.class);
  }
}

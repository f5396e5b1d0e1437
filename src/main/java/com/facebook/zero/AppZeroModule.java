/*
 * Registers the shared zero-rating wiring for an app in the injection framework. It requires the
 * preference and idle-executor modules, installs the external intent whitelist module, and adds
 * zero-aware intent handlers to the handler multibinding sets. ZeroTokenManager joins the
 * high-priority background initialization set and the privacy-critical data set, and two TriState
 * flags plus a constant bootstrap flag are bound. Installing it alone fails the final check unless
 * an app module also binds ZeroConfiguration.
 */
package com.facebook.zero;

import com.facebook.auth.component.LoginComponent;
import com.facebook.auth.privacy.IHavePrivacyCriticalData;
import com.facebook.common.idleexecutor.IdleExecutorModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.util.TriState;
import com.facebook.config.background.ConfigurationComponent;
import com.facebook.config.server.IsBootstrapEnabled;
import com.facebook.content.ExternalIntentHandler;
import com.facebook.content.InternalIntentHandler;
import com.facebook.gk.GatekeeperProvider;
import com.facebook.inject.AbstractModule;
import com.facebook.prefs.shared.FbSharedPreferencesModule;
import com.facebook.zero.annotations.IsUserCurrentlyZeroRated;
import com.facebook.zero.annotations.IsZeroRatingFeatureEnabled;
import com.facebook.zero.config.ZeroConfiguration;
import com.facebook.zero.inject.IsUserCurrentlyZeroRatedProvider;
import com.facebook.zero.intent.ExternalIntentWhitelistModule;
import com.facebook.zero.service.ZeroTokenManager;

public class AppZeroModule extends AbstractModule {
  @Override
  public void configure() {
    require(FbZeroModule.class);
    require(FbSharedPreferencesModule.class);
    require(IdleExecutorModule.class);

    install(new ExternalIntentWhitelistModule());

    bindMulti(ExternalIntentHandler.class).add(ZeroAwareExternalIntentHandler.class);
    bindMulti(InternalIntentHandler.class).add(ZeroAwareInternalIntentHandler.class);

    // One class is registered in both the configuration and login component sets, so it receives
    // both kinds of callbacks.
    bindMulti(ConfigurationComponent.class).add(ZeroLoginAndConfigurationComponent.class);
    bindMulti(LoginComponent.class).add(ZeroLoginAndConfigurationComponent.class);

    bindMulti(INeedInit.class, NeedsHighPriorityInitOnBackgroundThread.class)
        .add(ZeroTokenManager.class);
    bindMulti(IHavePrivacyCriticalData.class).add(ZeroTokenManager.class);

    // The feature flag comes from a gatekeeper value, while whether the current user is zero-rated
    // comes from a separate provider.
    bind(TriState.class)
        .annotatedWith(IsZeroRatingFeatureEnabled.class)
        .toProvider(new GatekeeperProvider("fb_app_zero_rating"));

    bind(TriState.class)
        .annotatedWith(IsUserCurrentlyZeroRated.class)
        .toProvider(IsUserCurrentlyZeroRatedProvider.class);

    // Bootstrap is always reported as enabled in any app that installs this module.
    bind(Boolean.class)
        .annotatedWith(IsBootstrapEnabled.class)
        .toInstance(true);

    // The app-specific module that installs this one must bind ZeroConfiguration.
    assertBindingInstalled(ZeroConfiguration.class);
  }
}

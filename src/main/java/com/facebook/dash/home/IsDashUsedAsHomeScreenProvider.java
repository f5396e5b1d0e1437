/*
 * Answers whether dash is actually serving as the device's home screen by combining the stored
 * mode with checks on the home app and the home intent. Every check must pass, and the first one
 * that fails returns false, so the mode check comes before any query of installed apps.
 */
package com.facebook.dash.home;

import com.facebook.homeintent.DefaultHomeIntentHelper;
import com.facebook.homeintent.HomeAppPresenceHelper;
import com.facebook.inject.AbstractProvider;

import javax.inject.Inject;

@SuppressWarnings("deprecation")
public class IsDashUsedAsHomeScreenProvider extends AbstractProvider<Boolean> {

    private final HomeScreenModeStateManager mHomeScreenModeStateManager;
    private final DefaultHomeIntentHelper mDefaultHomeIntentHelper;
    private final HomeAppPresenceHelper mHomeAppPresenceHelper;

    @Inject
    public IsDashUsedAsHomeScreenProvider(DefaultHomeIntentHelper defaultHomeIntentHelper, 
            HomeScreenModeStateManager homeScreenModeStateManager, HomeAppPresenceHelper homeAppPresenceHelper) {
        mDefaultHomeIntentHelper = defaultHomeIntentHelper;
        mHomeScreenModeStateManager = homeScreenModeStateManager;
        mHomeAppPresenceHelper = homeAppPresenceHelper;
    }

    @Override
    public Boolean get() {
        // Any mode other than HOME_ENABLED returns false, including the HOME_DISABLED default when
        // the preference is unset.
        if (mHomeScreenModeStateManager.getHomeScreenMode() != HomeScreenModeStateManager.HomeScreenMode.HOME_ENABLED) return false;
        
        // The helper's install check and its check that the home intent activity is enabled must
        // both hold.
        if (!mHomeAppPresenceHelper.isV1Installed()) return false;
        if (!mHomeAppPresenceHelper.isHomeAppHomeIntentActivityEnabled()) return false;
        
        // the home intent must not resolve to some other app
        return (mDefaultHomeIntentHelper.resolveHomeIntentHolder() != DefaultHomeIntentHelper.DefaultHomeIntentHolder.OTHER_APP);
    }
}

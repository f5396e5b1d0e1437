/*
 * Turns the stored mode into a Boolean for injection that is true only for HOME_ENABLED, so an
 * unset preference yields false. Unlike IsDashUsedAsHomeScreenProvider, it ignores which app
 * handles the home intent.
 */
package com.facebook.dash.home;

import com.facebook.inject.AbstractProvider;

import javax.inject.Inject;

/**
 * Indicates whether home screen mode is enabled.
 */
public class IsHomeScreenModeEnabledProvider extends AbstractProvider<Boolean> {
    private final HomeScreenModeStateManager mHomeScreenModeStateManager;

    @Inject
    public IsHomeScreenModeEnabledProvider(HomeScreenModeStateManager homeScreenModeStateManager) {
        mHomeScreenModeStateManager = homeScreenModeStateManager;
    }

    @Override
    public Boolean get() {
        return mHomeScreenModeStateManager.getHomeScreenMode() == HomeScreenModeStateManager.HomeScreenMode.HOME_ENABLED;
    }

}

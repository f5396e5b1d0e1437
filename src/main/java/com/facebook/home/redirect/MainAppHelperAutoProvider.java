/*
 * Builds a MainAppHelper for injection, taking its Context and HomeServiceClient from the
 * injector.
 */
package com.facebook.home.redirect;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class MainAppHelperAutoProvider extends AbstractProvider<MainAppHelper> {
    @Override
    public MainAppHelper get() {
        // Each call creates a new helper, and its constructor calls maybeBindService on the
        // client.
        return new MainAppHelper(
            getInstance(Context.class),
            getInstance(HomeServiceClient.class));
    }
}

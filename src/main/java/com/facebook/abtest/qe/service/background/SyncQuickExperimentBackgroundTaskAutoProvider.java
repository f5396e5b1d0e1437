/*
 * Builds SyncQuickExperimentBackgroundTask for the injector. The user ID and foreground flag are
 * handed over as Providers, so the task reads fresh values on each wantsToBeRunNow call. The other
 * dependencies are resolved once here.
 */
package com.facebook.abtest.qe.service.background;

import com.facebook.abtest.qe.annotations.ShouldAppFetchOnForeground;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.time.Clock;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

/**
 * Provides instances of {@link com.facebook.abtest.qe.service.background.SyncQuickExperimentBackgroundTask}.
 */
public final class SyncQuickExperimentBackgroundTaskAutoProvider extends AbstractProvider<SyncQuickExperimentBackgroundTask> {

    @Override
    public SyncQuickExperimentBackgroundTask get() {
        return new SyncQuickExperimentBackgroundTask(
            getProvider(String.class, LoggedInUserId.class) /* loggedInUserIdProvider */,
            getInstance(FbSharedPreferences.class),
            getApplicationInjector().getInstance(BlueServiceOperationFactory.class),
            getInstance(LocaleUtil.class),
            getInstance(Clock.class),
            getProvider(Boolean.class, ShouldAppFetchOnForeground.class) /* shouldAppFetchOnForegroundProvider */);
    }
}

/*
 * Builds a QuickExperimentSyncServiceHandler from the injector, passing its fourteen dependencies
 * in the exact order of the handler's constructor parameters. The logged-in user id, the full-sync
 * flag, the single-method runner and the user id hash are passed as providers rather than values.
 * The handler therefore reads the current values each time it handles an operation. All other
 * dependencies are fetched once, when get() runs.
 */
package com.facebook.abtest.qe.service;

import com.facebook.abtest.qe.QuickExperimentExpirationStrategy;
import com.facebook.abtest.qe.annotations.IsFullExperimentSyncEnabled;
import com.facebook.abtest.qe.annotations.LoggedInUserIdHash;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.log.RecentUIDsUtil;
import com.facebook.abtest.qe.protocol.sync.Logging.QuickExperimentLoggingMethod;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoMethod;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoMethod;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.time.Clock;
import com.facebook.http.protocol.MethodBatcher;
import com.facebook.http.protocol.SingleMethodRunner;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;

public final class QuickExperimentSyncServiceHandlerAutoProvider extends AbstractProvider<QuickExperimentSyncServiceHandler> {
  @Override
  public QuickExperimentSyncServiceHandler get() {
    // The qualifier classes LoggedInUserId and LoggedInUserIdHash pick between the two String
    // providers. Swapping them here would silently swap the id and the hash, because both have the
    // same type.
    return new QuickExperimentSyncServiceHandler(
            getInstance(MethodBatcher.class),
            getProvider(String.class, LoggedInUserId.class),
            getInstance(LocaleUtil.class),
            getInstance(FbSharedPreferences.class),
            getInstance(SyncMultiQuickExperimentUserInfoMethod.class),
            getInstance(SyncQuickExperimentMetaInfoMethod.class),
            getInstance(QuickExperimentLoggingMethod.class),
            getProvider(Boolean.class, IsFullExperimentSyncEnabled.class),
            getInstance(QuickExperimentMemoryCache.class),
            getInstance(QuickExperimentExpirationStrategy.class),
            getProvider(SingleMethodRunner.class),
            getInstance(Clock.class),
            getInstance(RecentUIDsUtil.class),
            getProvider(String.class, LoggedInUserIdHash.class));
  }
}

/*
 * Supplies QuickExperimentDbCleaner to the injector. The four collaborators are resolved as
 * instances, and the logged-in user's id hash is resolved as a provider.
 */
package com.facebook.abtest.qe.service;

import com.facebook.abtest.qe.annotations.LoggedInUserIdHash;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.log.RecentUIDsUtil;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentDbCleanerAutoProvider
    extends AbstractProvider<QuickExperimentDbCleaner> {
  @Override
  public QuickExperimentDbCleaner get() {
    // The id hash goes in as a Provider, not a String, so the cleaner reads the hash that is
    // current when init runs rather than when the cleaner was built.
    return new QuickExperimentDbCleaner(
        getInstance(QuickExperimentMemoryCache.class),
        getInstance(WriteExperimentsHandler.class),
        getInstance(QuickExperimentBroadcastManager.class),
        getInstance(RecentUIDsUtil.class),
        getProvider(String.class, LoggedInUserIdHash.class));
  }
}

/*
 * Builds a QuickExperimentUserOverride for the injector by fetching its four constructor
 * dependencies, taking the executor bound under the DefaultExecutorService annotation, as the
 * constructor's parameters require.
 */
package com.facebook.abtest.qe.settings;

import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.inject.AbstractProvider;
import com.google.common.util.concurrent.ListeningExecutorService;

public final class QuickExperimentUserOverrideAutoProvider
    extends AbstractProvider<QuickExperimentUserOverride> {

  @Override
  public QuickExperimentUserOverride get() {
    // Every get call creates a new instance, and this provider keeps no cached copy.
    return new QuickExperimentUserOverride(
        getInstance(QuickExperimentMemoryCache.class),
        getInstance(WriteExperimentsHandler.class),
        getInstance(QuickExperimentBroadcastManager.class),
        getInstance(ListeningExecutorService.class, DefaultExecutorService.class));
  }
}

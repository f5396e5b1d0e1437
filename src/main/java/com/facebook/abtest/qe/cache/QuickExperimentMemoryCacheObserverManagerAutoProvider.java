/*
 * Builds the observer manager for the injector from the FbBroadcastManager bound under
 * CrossFbProcessBroadcast, the bound memory cache and the ExecutorService bound under
 * DefaultExecutorService; the qualifiers select the cross-process broadcast and the executor that
 * init relies on.
 */
package com.facebook.abtest.qe.cache;

import com.facebook.base.broadcast.CrossFbProcessBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;

public final class QuickExperimentMemoryCacheObserverManagerAutoProvider
    extends AbstractProvider<QuickExperimentMemoryCacheObserverManager> {
  @Override
  public QuickExperimentMemoryCacheObserverManager get() {
    return new QuickExperimentMemoryCacheObserverManager(
        getInstance(FbBroadcastManager.class, CrossFbProcessBroadcast.class),
        getInstance(QuickExperimentMemoryCache.class),
        getInstance(ExecutorService.class, DefaultExecutorService.class));
  }
}

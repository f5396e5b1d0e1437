/*
 * Builds a QuickExperimentBroadcastManager with the FbBroadcastManager bound under
 * CrossFbProcessBroadcast, so the cache-update intent it sends goes through the cross-process
 * broadcaster.
 */
package com.facebook.abtest.qe.multiprocess;

import com.facebook.base.broadcast.CrossFbProcessBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentBroadcastManagerAutoProvider
    extends AbstractProvider<QuickExperimentBroadcastManager> {
  @Override
  public QuickExperimentBroadcastManager get() {
    return new QuickExperimentBroadcastManager(
        getInstance(FbBroadcastManager.class, CrossFbProcessBroadcast.class));
  }
}

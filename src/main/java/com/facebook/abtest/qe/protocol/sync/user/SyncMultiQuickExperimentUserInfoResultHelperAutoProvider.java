/*
 * Supplies SyncMultiQuickExperimentUserInfoResultHelper to the injector: each get() call builds a
 * new helper, which takes no dependencies.
 */
package com.facebook.abtest.qe.protocol.sync.user;

import com.facebook.inject.AbstractProvider;

public final class SyncMultiQuickExperimentUserInfoResultHelperAutoProvider
    extends AbstractProvider<SyncMultiQuickExperimentUserInfoResultHelper> {
  @Override
  public SyncMultiQuickExperimentUserInfoResultHelper get() {
    return new SyncMultiQuickExperimentUserInfoResultHelper();
  }
}

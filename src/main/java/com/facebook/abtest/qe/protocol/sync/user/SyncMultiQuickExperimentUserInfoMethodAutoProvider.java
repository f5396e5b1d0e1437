/*
 * Assembles SyncMultiQuickExperimentUserInfoMethod from the injector's request helper and response
 * parser; each get returns a new method object around them.
 */
package com.facebook.abtest.qe.protocol.sync.user;

import com.facebook.abtest.qe.protocol.sync.QuickExperimentApiMethodsHelper;
import com.facebook.inject.AbstractProvider;

public final class SyncMultiQuickExperimentUserInfoMethodAutoProvider
    extends AbstractProvider<SyncMultiQuickExperimentUserInfoMethod> {
  @Override
  public SyncMultiQuickExperimentUserInfoMethod get() {
    return new SyncMultiQuickExperimentUserInfoMethod(
        getInstance(QuickExperimentApiMethodsHelper.class),
        getInstance(SyncMultiQuickExperimentUserInfoResultHelper.class));
  }
}

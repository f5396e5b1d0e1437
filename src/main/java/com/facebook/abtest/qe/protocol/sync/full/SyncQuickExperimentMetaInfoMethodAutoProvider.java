package com.facebook.abtest.qe.protocol.sync.full;

import com.facebook.inject.AbstractProvider;

/**
 * Injector provider that builds a new SyncQuickExperimentMetaInfoMethod on each get(), wiring in
 * the result helper taken from the injector.
 */
public final class SyncQuickExperimentMetaInfoMethodAutoProvider extends AbstractProvider<SyncQuickExperimentMetaInfoMethod> {
  @Override
  public SyncQuickExperimentMetaInfoMethod get() {
    return new SyncQuickExperimentMetaInfoMethod(getInstance(SyncQuickExperimentMetaInfoResultHelper.class));
  }
}

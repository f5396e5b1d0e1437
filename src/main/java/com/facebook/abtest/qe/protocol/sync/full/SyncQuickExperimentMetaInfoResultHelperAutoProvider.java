package com.facebook.abtest.qe.protocol.sync.full;

import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Injector provider that creates a new SyncQuickExperimentMetaInfoResultHelper on each get(),
 * passing in the injector's ObjectMapper used for JSON reading and writing.
 */
public final class SyncQuickExperimentMetaInfoResultHelperAutoProvider extends AbstractProvider<SyncQuickExperimentMetaInfoResultHelper> {
  @Override
  public SyncQuickExperimentMetaInfoResultHelper get() {
    return new SyncQuickExperimentMetaInfoResultHelper(getInstance(ObjectMapper.class));
  }
}

/*
 * Builds the row deserializer for the injector from the custom data serializer and the meta info
 * helper, the two decoders its JSON columns need.
 */
package com.facebook.abtest.qe.db;

import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResultHelper;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentDeserializerAutoProvider
    extends AbstractProvider<QuickExperimentDeserializer> {
  @Override
  public QuickExperimentDeserializer get() {
    return new QuickExperimentDeserializer(
        getInstance(CustomContentSerialization.class),
        getInstance(SyncQuickExperimentMetaInfoResultHelper.class));
  }
}

/*
 * Builds a new WriteExperimentsHandler on each get, taking its resolver, contract, custom-data
 * serializer and meta-info JSON helper from the injector in the constructor's parameter order.
 */
package com.facebook.abtest.qe.db;

import android.content.ContentResolver;

import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResultHelper;
import com.facebook.inject.AbstractProvider;

public final class WriteExperimentsHandlerAutoProvider
    extends AbstractProvider<WriteExperimentsHandler> {
  @Override
  public WriteExperimentsHandler get() {
    return new WriteExperimentsHandler(
        getInstance(ContentResolver.class),
        getInstance(QuickExperimentContract.class),
        getInstance(CustomContentSerialization.class),
        getInstance(SyncQuickExperimentMetaInfoResultHelper.class));
  }
}

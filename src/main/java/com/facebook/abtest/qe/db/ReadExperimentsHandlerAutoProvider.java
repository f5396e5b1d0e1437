/*
 * Builds a new ReadExperimentsHandler on each get, passing the content resolver, the contract and
 * the experiment deserializer that the injector returns.
 */
package com.facebook.abtest.qe.db;

import android.content.ContentResolver;

import com.facebook.inject.AbstractProvider;

public final class ReadExperimentsHandlerAutoProvider
    extends AbstractProvider<ReadExperimentsHandler> {
  @Override
  public ReadExperimentsHandler get() {
    return new ReadExperimentsHandler(
        getInstance(ContentResolver.class),
        getInstance(QuickExperimentContract.class),
        getInstance(QuickExperimentDeserializer.class));
  }
}

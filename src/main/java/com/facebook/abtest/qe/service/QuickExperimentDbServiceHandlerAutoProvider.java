/*
 * Supplies QuickExperimentDbServiceHandler to the injector, building a new filter on each get()
 * call.
 */
package com.facebook.abtest.qe.service;

import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentDbServiceHandlerAutoProvider
    extends AbstractProvider<QuickExperimentDbServiceHandler> {
  @Override
  public QuickExperimentDbServiceHandler get() {
    // The arguments follow the constructor's order: the experiments writer, the broadcast manager
    // and the locale helper, all taken from the injector.
    return new QuickExperimentDbServiceHandler(
        getInstance(WriteExperimentsHandler.class),
        getInstance(QuickExperimentBroadcastManager.class),
        getInstance(LocaleUtil.class));
  }
}

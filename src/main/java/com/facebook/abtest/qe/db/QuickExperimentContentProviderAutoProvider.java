/*
 * Fills the content provider's fields with the contract and the table handler, taking them from
 * the injector that the provider's own context leads to.
 */
package com.facebook.abtest.qe.db;

import com.facebook.inject.ComponentProvider;
import com.facebook.inject.FbInjector;

/**
 * Gives the content provider, which Android creates, what it serves.
 */
public final class QuickExperimentContentProviderAutoProvider
    implements ComponentProvider<QuickExperimentContentProvider> {
  @Override
  public void inject(QuickExperimentContentProvider component) {
    // The injector is found through the component's context, so the provider must already have
    // one.
    FbInjector injector = FbInjector.get(component.getContext());
    component.inject(
        injector.getInstance(QuickExperimentContract.class),
        injector.getInstance(ExperimentsProviderTable.class));
  }
}

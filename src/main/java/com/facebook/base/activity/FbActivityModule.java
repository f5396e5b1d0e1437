/*
 * Binds one FbActivityStatistics as both an injectable singleton and an activity listener, so the
 * count each FbFragmentActivity updates is the one readers get.
 */
package com.facebook.base.activity;

import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.common.activitylistener.FbActivityListenerModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds FbActivityStatistics and lets it follow every FbFragmentActivity.
 */
public class FbActivityModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(FbActivityListenerModule.class);
    // A singleton, so the listener added below and any direct caller share one count.
    bind(FbActivityStatistics.class)
        .toProvider(new FbActivityStatisticsProvider())
        .asSingleton();
    bindMulti(FbActivityListener.class).add(FbActivityStatistics.class);
  }

  private static class FbActivityStatisticsProvider extends AbstractProvider<FbActivityStatistics> {
    @Override
    public FbActivityStatistics get() {
      return new FbActivityStatistics();
    }
  }
}

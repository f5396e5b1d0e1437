/*
 * Declares a loader for feed service configuration that reports which service types are enabled
 * and whether it has loaded before or wants to run, and that runs asynchronously through a
 * ListenableFuture.
 */
package com.facebook.dash.feedstore.model;

import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public interface DashAppFeedConfigLoader {

  public List<FeedServiceType> getEnabledServices();

  public boolean wantsToBeRunNow();

  public boolean configHasEverLoaded();

  public ListenableFuture<Void> run();

}

/*
 * Callback contract for hearing that one feed service changed status, given the service type and
 * its new status.
 */
package com.facebook.dash.feedstore.model;

import com.facebook.dash.appfeedmodel.FeedServiceType;

public interface AppFeedServiceStatusListener {
  public void onAppFeedStatusChange(FeedServiceType type, AppFeedStatus status);
}

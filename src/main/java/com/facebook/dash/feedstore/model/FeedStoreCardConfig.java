/*
 * Describes one feed store card: a service's display data and connection status. Images are not
 * returned but delivered asynchronously through OnBitmapLoadedCallback.
 */
package com.facebook.dash.feedstore.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.facebook.dash.appfeedmodel.FeedServiceType;

public interface FeedStoreCardConfig {
  public int getServiceColour();
  public String getServiceName();
  public FeedServiceType getServiceType();
  public AppFeedStatus getConnectionState();
  public String getAuthenticationPageUrl();
  public String getUserName();
  public void getProfilePhoto(OnBitmapLoadedCallback callback);

  /**
   * Load the background image for the card. The result is returned through the callback.
   */
  public void getBackgroundImage(OnBitmapLoadedCallback callback);
  public void updateAppFeedStatus(final AppFeedStatus nextState);
  public void getLogo(OnBitmapLoadedCallback callback, Resources resources);

  /**
   * Single-method callback shared by the three image getters; it receives the loaded Bitmap.
   */
  public interface OnBitmapLoadedCallback {
    public void onBitmapLoaded(Bitmap bitmap);
  }

}

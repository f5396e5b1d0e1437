/*
 * Declares the operations that manage app feed service connections. Authorization runs through a
 * URL future and a web view, and a callback Uri is checked for its nonce and then used to connect
 * the provider. Connection status can be set or disconnected per service, card configs are loaded
 * for the feed store pager, and pending changes are either committed or cancelled. Status changes
 * go to registered listeners.
 */
package com.facebook.dash.feedstore.model;

import android.content.Context;
import android.net.Uri;

import com.facebook.content.SafeOAuthUrl;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.annotation.Nullable;

public interface DashAppFeedManager {

  public void setConnectedServiceState(FeedServiceType serviceType,
      AppFeedStatus connectionState);

  boolean hasEnabledService();

  public ListenableFuture<SafeOAuthUrl> getAuthorizationUrl(
      FeedServiceType serviceType);

  public void checkAndConnectNewService(Context context,
      @Nullable Uri responseUri);

  public List<FeedStoreCardConfig> loadAppFeedData();

  public void cancelChanges();

  public void commitChanges();

  public void launchAuthWebViewClient(Context context,
      FeedServiceType appFeedJsonCard);

  /**
   * Listeners are added wrapped in a WeakReference but removed by the listener itself. A listener
   * that nothing else strongly references can be collected and stop receiving callbacks.
   */
  public void addListener(WeakReference<AppFeedServiceStatusListener> listener);

  public void removeListener(AppFeedServiceStatusListener listener);

  public FeedServiceType getProviderType(Uri uri);

  public int getFeedStoreCardIndexWithinPager(FeedServiceType provider);

  void connectNewService(FeedServiceType provider, Uri callbackUri);

  boolean isNonceInvalid(Uri callbackUri);

  void connectNewServiceAuthorization(Context context,
      FeedServiceType provider);

  public void disconnectService(FeedServiceType provider);
}

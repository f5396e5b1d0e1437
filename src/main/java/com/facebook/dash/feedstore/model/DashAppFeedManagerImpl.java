/*
 * Each service's status comes from getStatus: a pending change first, then the committed
 * preference, then a default. Connecting runs through getAuthorizationUrl, which stores a fresh
 * nonce, launchAuthWebViewClient, which opens the page, and checkAndConnectNewService, which
 * checks the returned URI and commits the account through connectNewService. Every change to a
 * service's effective status is passed by notifyStatusChange to the cached card config and the
 * live listeners. The configured list from the config loader decides which services count, and in
 * what order.
 */
package com.facebook.dash.feedstore.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.R;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.content.SafeOAuthUrl;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreActionEvents;
import com.facebook.dash.feedstore.analytics.DashFeedStoreSyncEvents;
import com.facebook.dash.feedstore.analytics.DashOAuthEvents;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Keeps each feed service's state in preferences. Enabling and disabling a service waits until
 * commitChanges and is dropped by cancelChanges; connecting and disconnecting an account take
 * effect at once. A service is connected through its authorization page, which returns to
 * "homeappfeeds://connect" with the service's app id, the nonce it was given and the account name.
 */
public class DashAppFeedManagerImpl implements DashAppFeedManager {
  private static final String CALLBACK_SCHEME = "homeappfeeds";
  private static final String CALLBACK_HOST = "connect";
  private static final String APP_ID_PARAM = "app_id";
  private static final String NONCE_PARAM = "state";
  private static final String USER_NAME_PARAM = "user_name";
  private static final String REDIRECT_URI_PARAM = "redirect_uri";

  private final DashAppFeedConfigLoader mConfigLoader;
  private final FbSharedPreferences mPrefs;
  private final SecureContextHelper mSecureContextHelper;
  private final AnalyticsLogger mAnalyticsLogger;
  /**
   * Uncommitted statuses; connecting or disconnecting removes its service's entry so the newly
   * committed status is not hidden.
   */
  private final Map<FeedServiceType, AppFeedStatus> mPendingChanges = Maps.newHashMap();
  /**
   * Cached so later loads and notifyStatusChange update the same objects the screen already holds.
   */
  private final Map<FeedServiceType, FeedStoreCardConfig> mCardConfigs = Maps.newHashMap();
  /**
   * Weak references, so a listener that is never removed is not kept alive by this list; cleared
   * ones are skipped.
   */
  private final List<WeakReference<AppFeedServiceStatusListener>> mListeners =
      Lists.newArrayList();

  @Inject
  public DashAppFeedManagerImpl(
      DashAppFeedConfigLoader configLoader,
      FbSharedPreferences prefs,
      SecureContextHelper secureContextHelper,
      AnalyticsLogger analyticsLogger) {
    mConfigLoader = configLoader;
    mPrefs = prefs;
    mSecureContextHelper = secureContextHelper;
    mAnalyticsLogger = analyticsLogger;
  }

  @Override
  public void setConnectedServiceState(FeedServiceType serviceType, AppFeedStatus connectionState) {
    // Preferences are untouched until commitChanges.
    mPendingChanges.put(serviceType, connectionState);
    notifyStatusChange(serviceType);
  }

  @Override
  public boolean hasEnabledService() {
    // Only configured services count. Before the config loads the list is FACEBOOK alone, whose
    // default is CONNECTED_ENABLED, so this is true.
    for (FeedServiceType type : mConfigLoader.getEnabledServices()) {
      if (getStatus(type) == AppFeedStatus.CONNECTED_ENABLED) {
        return true;
      }
    }
    return false;
  }

  /**
   * The service's authorization page, told where to return and with a new nonce.
   */
  @Override
  public ListenableFuture<SafeOAuthUrl> getAuthorizationUrl(FeedServiceType serviceType) {
    // The auth URL comes from the config loader's run; none means the service was never
    // configured.
    String authUrl = mPrefs.getString(
        AppFeedPrefKeys.getServiceKey(serviceType, AppFeedPrefKeys.AUTH_URL), null);
    if (authUrl == null) {
      return Futures.immediateFailedFuture(
          new IllegalStateException("No authorization page for " + serviceType));
    }
    // Stored before the URL is returned; each call replaces the last nonce, so only the latest
    // page's return passes isNonceInvalid.
    String nonce = UUID.randomUUID().toString();
    mPrefs.edit()
        .putString(AppFeedPrefKeys.getServiceKey(serviceType, AppFeedPrefKeys.NONCE), nonce)
        .commit();
    Uri callback = new Uri.Builder().scheme(CALLBACK_SCHEME).authority(CALLBACK_HOST)
        .appendQueryParameter(APP_ID_PARAM, serviceType.getAppId()).build();
    try {
      // SafeOAuthUrl rejects a stored URL that is not http or https, which turns into a failed
      // future; the new nonce is already stored by then.
      return Futures.immediateFuture(new SafeOAuthUrl(Uri.parse(authUrl).buildUpon()
          .appendQueryParameter(REDIRECT_URI_PARAM, callback.toString())
          .appendQueryParameter(NONCE_PARAM, nonce)
          .build()));
    } catch (IllegalArgumentException e) {
      return Futures.immediateFailedFuture(e);
    }
  }

  @Override
  public void checkAndConnectNewService(Context context, @Nullable Uri responseUri) {
    // A null URI or one whose app id names no configured service returns without logging.
    FeedServiceType provider = responseUri == null ? null : getProviderType(responseUri);
    if (provider == null) {
      return;
    }
    // On a mismatch the user sees a toast and nothing is stored.
    if (isNonceInvalid(responseUri)) {
      mAnalyticsLogger.reportCoreEvent(new DashOAuthEvents.OAuthInvalidNonce(provider));
      Toast.makeText(context, R.string.feed_store_problem_connecting_to_app, Toast.LENGTH_LONG)
          .show();
      return;
    }
    connectNewService(provider, responseUri);
  }

  @Override
  public List<FeedStoreCardConfig> loadAppFeedData() {
    List<FeedStoreCardConfig> configs = Lists.newArrayList();
    // Cards follow the configured order, the same list getFeedStoreCardIndexWithinPager indexes.
    for (FeedServiceType type : mConfigLoader.getEnabledServices()) {
      FeedStoreCardConfig config = mCardConfigs.get(type);
      if (config == null) {
        config = new FeedStoreCardConfigImpl(type, mPrefs);
        mCardConfigs.put(type, config);
      }
      // A reused card gets its status refreshed, since pending changes may differ from the last
      // load.
      config.updateAppFeedStatus(getStatus(type));
      configs.add(config);
    }
    return configs;
  }

  @Override
  public void cancelChanges() {
    if (!mPendingChanges.isEmpty()) {
      // Keys are copied and the map cleared before notifying, so getStatus then returns the
      // committed status each listener should see.
      List<FeedServiceType> cancelled = ImmutableList.copyOf(mPendingChanges.keySet());
      mPendingChanges.clear();
      for (FeedServiceType type : cancelled) {
        notifyStatusChange(type);
      }
      mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.CancelChanges());
    }
  }

  @Override
  public void commitChanges() {
    // Listeners are not notified: each service's effective status is the same before and after,
    // only where it is stored changes.
    if (!mPendingChanges.isEmpty()) {
      FbSharedPreferences.Editor editor = mPrefs.edit();
      for (Map.Entry<FeedServiceType, AppFeedStatus> change : mPendingChanges.entrySet()) {
        putStatus(editor, change.getKey(), change.getValue());
      }
      editor.commit();
      mPendingChanges.clear();
      mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.CommitChanges());
    }
  }

  /**
   * Opens the service's authorization page in a browser.
   */
  @Override
  public void launchAuthWebViewClient(Context context, FeedServiceType appFeedJsonCard) {
    try {
      // The future is already complete; a failed one throws from get(), and that, like a missing
      // browser, lands in the catch, which only reports it.
      Intent intent = new Intent(Intent.ACTION_VIEW,
          getAuthorizationUrl(appFeedJsonCard).get().getUri());
      // NEW_TASK because the context may not be an activity.
      mSecureContextHelper.startExternalActivity(
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), context);
      mAnalyticsLogger.reportCoreEvent(new DashOAuthEvents.AuthTwoLaunchBrowser(appFeedJsonCard));
    } catch (Exception e) {
      mAnalyticsLogger.reportCoreEvent(
          new DashOAuthEvents.AuthTwoLaunchBrowserFailure(appFeedJsonCard, e.toString()));
    }
  }

  @Override
  public void addListener(WeakReference<AppFeedServiceStatusListener> listener) {
    mListeners.add(listener);
  }

  @Override
  public void removeListener(AppFeedServiceStatusListener listener) {
    // Iterates a copy so removing inside the loop is allowed, and prunes cleared references on the
    // way.
    for (WeakReference<AppFeedServiceStatusListener> reference : ImmutableList.copyOf(mListeners)) {
      if (reference.get() == null || reference.get() == listener) {
        mListeners.remove(reference);
      }
    }
  }

  /**
   * The configured service whose app id the URI names, or null.
   */
  @Override
  public FeedServiceType getProviderType(Uri uri) {
    FeedServiceType type = FeedServiceType.getEnumFromId(uri.getQueryParameter(APP_ID_PARAM));
    // An id that maps to no configured service gives null.
    return mConfigLoader.getEnabledServices().contains(type) ? type : null;
  }

  @Override
  public int getFeedStoreCardIndexWithinPager(FeedServiceType provider) {
    // -1 when the service is not configured.
    return mConfigLoader.getEnabledServices().indexOf(provider);
  }

  @Override
  public void connectNewService(FeedServiceType provider, Uri callbackUri) {
    // The pending entry is dropped so the committed CONNECTED_ENABLED is what getStatus returns.
    mPendingChanges.remove(provider);
    FbSharedPreferences.Editor editor = mPrefs.edit();
    putStatus(editor, provider, AppFeedStatus.CONNECTED_ENABLED);
    // Removing the nonce means the same return URI fails isNonceInvalid if it arrives again.
    editor.putString(AppFeedPrefKeys.getServiceKey(provider, AppFeedPrefKeys.USER_NAME),
            callbackUri.getQueryParameter(USER_NAME_PARAM))
        .remove(AppFeedPrefKeys.getServiceKey(provider, AppFeedPrefKeys.NONCE))
        .commit();
    mAnalyticsLogger.reportCoreEvent(new DashOAuthEvents.OAuthAuthorized(provider));
    notifyStatusChange(provider);
  }

  /**
   * True unless the URI carries the nonce last given to its service.
   */
  @Override
  public boolean isNonceInvalid(Uri callbackUri) {
    FeedServiceType provider = getProviderType(callbackUri);
    String nonce = provider == null ? null
        : mPrefs.getString(AppFeedPrefKeys.getServiceKey(provider, AppFeedPrefKeys.NONCE), null);
    // The stored nonce is null when the service is unconfigured, was never sent to its page, or
    // has already been used.
    return nonce == null || !nonce.equals(callbackUri.getQueryParameter(NONCE_PARAM));
  }

  @Override
  public void connectNewServiceAuthorization(Context context, FeedServiceType provider) {
    mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.ConnectServiceBegin(provider));
    launchAuthWebViewClient(context, provider);
  }

  @Override
  public void disconnectService(FeedServiceType provider) {
    // As in connectNewService, the pending entry goes so the committed DISCONNECTED shows; the
    // account name is removed.
    mPendingChanges.remove(provider);
    FbSharedPreferences.Editor editor = mPrefs.edit();
    putStatus(editor, provider, AppFeedStatus.DISCONNECTED);
    editor.remove(AppFeedPrefKeys.getServiceKey(provider, AppFeedPrefKeys.USER_NAME)).commit();
    mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.DisconnectService(provider));
    notifyStatusChange(provider);
  }

  private void putStatus(
      FbSharedPreferences.Editor editor, FeedServiceType type, AppFeedStatus status) {
    // The sync event is reported per call, before the editor commits.
    editor.putLong(AppFeedPrefKeys.getServiceKey(type, AppFeedPrefKeys.STATUS), status.getValue());
    mAnalyticsLogger.reportCoreEvent(new DashFeedStoreSyncEvents.SharedPrefChange(type, status));
  }

  /**
   * The pending status, else the committed one. The news feed is the user's own and has no log
   * out, so it starts connected; every other service starts disconnected.
   */
  private AppFeedStatus getStatus(FeedServiceType type) {
    AppFeedStatus pending = mPendingChanges.get(type);
    if (pending != null) {
      return pending;
    }
    // A missing key reads as -1; when forValue finds no status for the stored value, the default
    // below applies.
    AppFeedStatus committed = AppFeedStatus.forValue(
        (int) mPrefs.getLong(AppFeedPrefKeys.getServiceKey(type, AppFeedPrefKeys.STATUS), -1));
    if (committed != null) {
      return committed;
    }
    return type == FeedServiceType.FACEBOOK
        ? AppFeedStatus.CONNECTED_ENABLED : AppFeedStatus.DISCONNECTED;
  }

  private void notifyStatusChange(FeedServiceType type) {
    // The effective status after the change, sent first to the cached card, then to listeners
    // through a copy of the list so a listener may remove itself during the call.
    AppFeedStatus status = getStatus(type);
    FeedStoreCardConfig config = mCardConfigs.get(type);
    if (config != null) {
      config.updateAppFeedStatus(status);
    }
    for (WeakReference<AppFeedServiceStatusListener> reference : ImmutableList.copyOf(mListeners)) {
      AppFeedServiceStatusListener listener = reference.get();
      if (listener != null) {
        listener.onAppFeedStatusChange(type, status);
      }
    }
  }
}

/*
 * Each getter for colour, authorization page and user name reads the shared preferences afresh on
 * every call, under a key built from the service type and a field name, so later preference writes
 * show up at once. The connection status is the only value held in the object. It is null until
 * updateAppFeedStatus sets it. Logos come from a fixed table of drawable resources and are decoded
 * when asked for.
 */
package com.facebook.dash.feedstore.model;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.R;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.collect.ImmutableMap;

/**
 * A feed service's card: its colour, authorization page and account name as the preferences keep
 * them, and the status the feed manager gives it. No photos of the accounts are kept, so the photo
 * getters deliver null.
 */
public class FeedStoreCardConfigImpl implements FeedStoreCardConfig {
  /**
   * A service missing from this table gets a null logo in getLogo rather than an exception.
   */
  private static final ImmutableMap<FeedServiceType, Integer> LOGOS = ImmutableMap.of(
      FeedServiceType.FACEBOOK, R.drawable.facebook_white,
      FeedServiceType.INSTAGRAM, R.drawable.instagram_white,
      FeedServiceType.TUMBLR, R.drawable.tumblr_white,
      FeedServiceType.PINTEREST, R.drawable.pinterest_white,
      FeedServiceType.FLICKR, R.drawable.flickr_white);

  private final FeedServiceType mServiceType;
  private final FbSharedPreferences mPrefs;
  /**
   * Not final because each updateAppFeedStatus call replaces it; it reads null before the first
   * one.
   */
  private AppFeedStatus mStatus;

  public FeedStoreCardConfigImpl(FeedServiceType serviceType, FbSharedPreferences prefs) {
    mServiceType = serviceType;
    mPrefs = prefs;
  }

  @Override
  public int getServiceColour() {
    String colour = getServiceString(AppFeedPrefKeys.COLOUR);
    // A missing value gives gray, but a stored string that Color.parseColor cannot parse throws
    // IllegalArgumentException to the caller.
    return colour != null ? Color.parseColor(colour) : Color.GRAY;
  }

  @Override
  public String getServiceName() {
    return mServiceType.getAlias();
  }

  @Override
  public FeedServiceType getServiceType() {
    return mServiceType;
  }

  @Override
  public AppFeedStatus getConnectionState() {
    return mStatus;
  }

  @Override
  public String getAuthenticationPageUrl() {
    return getServiceString(AppFeedPrefKeys.AUTH_URL);
  }

  @Override
  public String getUserName() {
    return getServiceString(AppFeedPrefKeys.USER_NAME);
  }

  @Override
  public void getProfilePhoto(OnBitmapLoadedCallback callback) {
    callback.onBitmapLoaded(null);
  }

  @Override
  public void getBackgroundImage(OnBitmapLoadedCallback callback) {
    callback.onBitmapLoaded(null);
  }

  @Override
  public void updateAppFeedStatus(AppFeedStatus nextState) {
    mStatus = nextState;
  }

  @Override
  public void getLogo(OnBitmapLoadedCallback callback, Resources resources) {
    Integer logo = LOGOS.get(mServiceType);
    // The resource is decoded on the calling thread on every call, with no caching, and the
    // callback runs before getLogo returns.
    callback.onBitmapLoaded(logo != null ? BitmapFactory.decodeResource(resources, logo) : null);
  }

  private String getServiceString(String field) {
    // An absent key reads as null, which getServiceColour treats as unset.
    return mPrefs.getString(AppFeedPrefKeys.getServiceKey(mServiceType, field), null);
  }
}

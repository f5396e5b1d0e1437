package com.facebook.dash.feedstore.ui.fragment;

/**
 * Constants for launching the FeedStore.
 */
public final class FeedStoreConstants {

  /**
   * Holds constants only and is never instantiated.
   */
  private FeedStoreConstants() {
    //static only
  }

  /**
   * Intent action that opens the feed store.
   */
  public static final String OPEN_APP_FEED_STORE_ACTION =
      "com.facebook.dash.action.OPEN_APP_FEED_STORE_ACTION";
}

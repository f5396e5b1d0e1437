package com.facebook.dash.launchables.model;

import android.net.Uri;

import javax.inject.Inject;

/**
 * The favorites table: one row per item of the launchables pages, dock and folders, with the
 * columns ItemInfo and its kinds write (_id, title, intent, container, screen, cellX, cellY, spanX,
 * spanY, itemType, appWidgetId, iconType, iconPackage, iconResource, icon). A URI carries the
 * "notify" parameter: the provider tells the table's observers of a write only when it is true.
 */
public class FavoritesContract {
  public static final String TABLE_NAME = "favorites";
  public static final String PARAMETER_NOTIFY = "notify";

  private final LaunchablesContract mLaunchablesContract;

  @Inject
  public FavoritesContract(LaunchablesContract launchablesContract) {
    mLaunchablesContract = launchablesContract;
  }

  public String getAuthority() {
    return mLaunchablesContract.getAuthority();
  }

  public Uri getContentUri() {
    return getContentUri(getAuthority(), true);
  }

  public Uri getContentUriNoNotification() {
    return getContentUri(getAuthority(), false);
  }

  /**
   * The row of the item with the given id.
   */
  public Uri getContentUri(long id, boolean notify) {
    return Uri.parse("content://" + getAuthority() + "/" + TABLE_NAME + "/" + id).buildUpon()
        .appendQueryParameter(PARAMETER_NOTIFY, String.valueOf(notify))
        .build();
  }

  /**
   * The favorites of the first launchables version, served by the main app with the given package.
   */
  public Uri getV1ContentUriNoNotification(String mainAppPackageName) {
    return getContentUri(LaunchablesContract.getAuthority(mainAppPackageName), false);
  }

  private static Uri getContentUri(String authority, boolean notify) {
    return Uri.parse("content://" + authority + "/" + TABLE_NAME).buildUpon()
        .appendQueryParameter(PARAMETER_NOTIFY, String.valueOf(notify))
        .build();
  }
}

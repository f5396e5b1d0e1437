package com.facebook.dash.launchables.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.facebook.dash.launchables.util.Utilities;

/**
 * Builds the icon shown for an activity that has none of its own: the platform's default app
 * icon.
 */
public class DefaultIconBuilder {
  private final Context mContext;

  public DefaultIconBuilder(Context context) {
    mContext = context;
  }

  public Drawable buildFullResDefaultAppActivityDrawable() {
    return Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
  }

  public Bitmap buildForIconCache() {
    return Utilities.createIconBitmap(buildFullResDefaultAppActivityDrawable(), mContext);
  }

  public Bitmap buildForAppsView() {
    return Utilities.createIconBitmap(buildFullResDefaultAppActivityDrawable(), mContext);
  }
}

/*
 * Exposes two API 15 calls with no version check, so callers must invoke them only on API 15 or
 * later. @TargetApi only silences lint. getDrawableForDensityFromResources loads a resource at a
 * chosen density, and getDefaultPaddingForWidget returns the padding that AppWidgetHostView
 * applies to a widget.
 */
package com.facebook.dash.launchables.compatibility;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Call api level 15+ using a wrapper method that allows access
 */
public class CompatApiLevel15 {
  private CompatApiLevel15() {
    throw new AssertionError();
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  public static Drawable getDrawableForDensityFromResources(Resources resources, int iconResourceId, int density) {
    return resources.getDrawableForDensity(iconResourceId, density);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
  public static Rect getDefaultPaddingForWidget(Context context, ComponentName component, Rect rect) {
    return AppWidgetHostView.getDefaultPaddingForWidget(context, component, rect);
  }
}

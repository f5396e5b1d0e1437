/*
 * Describes a placed app widget by its widget id and a component; fromAppWidgetId builds one
 * through AppWidgetManager, storing the provider's configure activity as the component.
 */
package com.facebook.dash.launchables.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import com.facebook.debug.log.BLog;

public class WidgetInfo extends ItemInfo {
  public final int appWidgetId;
  public final ComponentName componentName;

  public WidgetInfo(
      int appWidgetId,
      ComponentName componentName) {
    this.appWidgetId = appWidgetId;
    this.componentName = componentName;
    // itemType 4 sets widgets apart from the 0 and 1 types that shortcuts use.
    itemType = 4;
  }

  /**
   * Logs and returns null when the id has no provider info or the provider declares no configure
   * activity.
   */
  public static WidgetInfo fromAppWidgetId(Context context, int appWidgetId) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
    if (appWidgetProviderInfo == null || appWidgetProviderInfo.configure == null) {
      BLog.e("ImportLog", "Could not get appWidgetProviderInfo or appWidgetProviderInfo.configure " +
          "for " + appWidgetId);
      return null;
    }
    ComponentName componentName = appWidgetProviderInfo.configure;
    return new WidgetInfo (appWidgetId, componentName);
  }
}

/*
 * Groups JELLY_BEAN calls for widgets, accessibility, search, launch animation, layout listeners,
 * backgrounds and display size. Only setBackgroundOnView checks ApiVersionCheckHelper itself.
 * Every other method calls the platform directly, so callers must check the version first.
 */
package com.facebook.dash.launchables.compatibility;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import com.facebook.dash.launchables.util.ApiVersionCheckHelper;

/**
 * Call api level 16+ using a wrapper method that allows access
 */

public class CompatApiLevel16 {
  private CompatApiLevel16() {
    throw new AssertionError();
  }

  /**
   * For example, land 400x200 and port 300x350 pass a minimum of 300x200 and a maximum of 400x350.
   * The options Bundle argument is null, so no extras are sent.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void updateAppWidgetViewSize(
      AppWidgetHostView appWidgetHostView,
      int landWidth,
      int landHeight,
      int portWidth,
      int portHeight) {
    // min size comes from portrait width and landscape height, max size from the opposite
    appWidgetHostView.updateAppWidgetSize(
        null,
        portWidth,
        landHeight,
        landWidth,
        portHeight);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void setAccessibilityImportance(View view) {
    // Only AUTO is raised to YES; any explicit setting is left as the view already has it.
    if (view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
      view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static boolean bindAppWidgetToManagerIfAllowed(
      AppWidgetManager appWidgetManager,
      int appWidgetId,
      ComponentName component) {
    // Returns false when the app may not bind the widget, and the caller must then ask the user to
    // allow it.
    return appWidgetManager.bindAppWidgetIdIfAllowed(
        appWidgetId,
        component);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static ComponentName getGlobalSearchActivityFromSearchManager(SearchManager searchManager) {
    return searchManager.getGlobalSearchActivity();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void startActivityWithScaleUpAnimation(Context context, View view, Intent intent) {
    // Scales up from the view's full measured bounds at offset 0,0, so an unmeasured view gives an
    // empty start rectangle.
    ActivityOptions activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0, 0,
        view.getMeasuredWidth(), view.getMeasuredHeight());
    context.startActivity(intent, activityOptions.toBundle());
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void removeOnGlobalLayoutListener(
      ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener,
      ViewTreeObserver viewTreeObserver) {
    viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void setBackgroundOnView(View view, Drawable background) {
    // The inner check is needed because setBackground exists only from API 16; older runtimes use
    // the deprecated setBackgroundDrawable instead.
    if (ApiVersionCheckHelper.isAtLeastApiLevel16()) {
      view.setBackground(background);
    } else {
      view.setBackgroundDrawable(background);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void getCurrentSizeRangeForDisplay(
      Display display,
      Point smallestSize,
      Point largestSize) {
    // Fills both points in place with the smallest and largest width and height the display can
    // take across rotations.
    display.getCurrentSizeRange(smallestSize, largestSize);
  }
}

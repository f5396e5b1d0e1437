/*
 * Wraps hover, accessibility and widget minimum-resize calls, forwarding each to ApiWrapperMethods
 * only when ApiVersionCheckHelper.isAtLeastApiLevel14() returns true. On the other branch, queries
 * return false or 0 and setters do nothing. A setHovered call is then lost, and a later isHovered
 * still gives false. Callers see these defaults as accessibility off, not hovered, and no resize
 * minimum.
 */
package com.facebook.dash.launchables.compatibility;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetProviderInfo;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.facebook.dash.launchables.util.ApiVersionCheckHelper;

/**
 * Call api level 14+ using a wrapper method that allows access
 */
public class CompatApiLevel14 {

  private CompatApiLevel14() {
    throw new AssertionError();
  }

  public static boolean isEnabled(AccessibilityManager accessibilityManager) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel14()) {
      return ApiWrapperMethods.isEnabled(accessibilityManager);
    } else {
      // Reports accessibility as off, so a caller that gates accessibility work on this skips it
      // on older runtimes.
      return false;
    }
  }

  public static void setHovered(View view, boolean isHovered) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel14()) {
      ApiWrapperMethods.setHovered(view, isHovered);
    }
  }

  public static boolean isHovered(View view) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel14()) {
      return ApiWrapperMethods.isHovered(view);
    } else {
      return false;
    }
  }

  public static void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel14()) {
      // On the other branch the event is left exactly as the caller built it, with no fields
      // filled in from the view.
      ApiWrapperMethods.onInitializeAccessibilityEvent(view, event);
    }
  }

  public static int getMinResizeWidth(AppWidgetProviderInfo appWidgetProviderInfo) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel14()) {
      return ApiWrapperMethods.getMinResizeWidth(appWidgetProviderInfo);
    } else {
      // Returns 0, as getMinResizeHeight also does, so callers must read 0 as no value rather than
      // as a real minimum width.
      return 0;
    }
  }

  public static int getMinResizeHeight(AppWidgetProviderInfo appWidgetProviderInfo) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel14()) {
      return ApiWrapperMethods.getMinResizeHeight(appWidgetProviderInfo);
    } else {
      return 0;
    }
  }

  @TargetApi(14)
  private static class ApiWrapperMethods {

    private static boolean isEnabled(AccessibilityManager accessibilityManager) {
      return accessibilityManager.isEnabled();
    }

    private static void setHovered(View view, boolean isHovered) {
      view.setHovered(isHovered);
    }

    private static boolean isHovered(View view) {
      return view.isHovered();
    }

    private static void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
      view.onInitializeAccessibilityEvent(event);
    }

    private static int getMinResizeWidth(AppWidgetProviderInfo appWidgetProviderInfo) {
      return appWidgetProviderInfo.minResizeWidth;
    }

    private static int getMinResizeHeight(AppWidgetProviderInfo appWidgetProviderInfo) {
      return appWidgetProviderInfo.minResizeHeight;
    }
  }
}

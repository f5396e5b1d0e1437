/*
 * Routes each call either to the platform method in the nested ApiWrapperMethods class, when
 * ApiVersionCheckHelper.isAtLeastApiLevel12() returns true, or to a fallback. The fallbacks do
 * nothing for buildLayer and setCameraDistance, return 0 for getResizeMode, and use Bitmap.equals
 * for sameAs. Callers therefore need no version check of their own.
 */
package com.facebook.dash.launchables.compatibility;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;
import android.view.View;

import com.facebook.dash.launchables.util.ApiVersionCheckHelper;

/**
 * Call api level 12+ using a wrapper method that allows access
 */
public class CompatApiLevel12 {

  private CompatApiLevel12() {
    // Throws so the class stays a holder of static methods; even a reflective construction fails.
    throw new AssertionError();
  }

  public static void buildLayer(View view) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel12()) {
      ApiWrapperMethods.buildLayer(view);
    }
  }

  public static int getResizeMode(AppWidgetProviderInfo appWidgetProviderInfo) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel12()) {
      return ApiWrapperMethods.getResizeMode(appWidgetProviderInfo);
    } else {
      return 0;
    }
  }

  public static void setCameraDistance(View view, float cameraDistance) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel12()) {
      ApiWrapperMethods.setCameraDistance(view, cameraDistance);
    }
  }

  public static boolean sameAs(Bitmap bm1, Bitmap bm2) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel12()) {
      return ApiWrapperMethods.sameAs(bm1, bm2);
    } else {
      // Bitmap does not override equals, so this compares identity: two distinct bitmaps with
      // identical pixels give false here but true through sameAs. A null bm1 throws on either
      // path.
      return bm1.equals(bm2);
    }
  }

  @TargetApi(12)
  private static class ApiWrapperMethods {

    private static void buildLayer(View view) {
      view.buildLayer();
    }

    private static int getResizeMode(AppWidgetProviderInfo appWidgetProviderInfo) {
      return appWidgetProviderInfo.resizeMode;
    }

    private static void setCameraDistance(View view, float cameraDistance) {
      view.setCameraDistance(cameraDistance);
    }

    private static boolean sameAs(Bitmap bm1, Bitmap bm2) {
      return bm1.sameAs(bm2);
    }

  }

}

/*
 * Supplies the display size and the smallest screen width in dp. Both come from the platform when
 * ApiVersionCheckHelper.isAtLeastApiLevel13() returns true, and otherwise from older calls or a
 * default.
 */
package com.facebook.dash.launchables.compatibility;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;

import com.facebook.dash.launchables.util.ApiVersionCheckHelper;

/**
 * Call api level 13+ using a wrapper method that allows access
 */
public class CompatApiLevel13 {

  private CompatApiLevel13() {
    throw new AssertionError();
  }

  public static void setDisplaySizeOnPoint(Display display, Point point) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel13()) {
      ApiWrapperMethods.setDisplaySizeOnPoint(display, point);
    } else {
      // Fills the caller's Point in place from the deprecated Display width and height, keeping
      // the same out-parameter style as Display.getSize.
      point.set(display.getWidth(), display.getHeight());
    }
  }

  public static int getSmallestScreenWidthDpFromResource(Resources resources) {
    if (ApiVersionCheckHelper.isAtLeastApiLevel13()) {
      return ApiWrapperMethods.getSmallestScreenWidthDpFromResource(resources);
    } else {
      // 0 matches Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED and falls below any real dp
      // threshold a caller compares it with.
      return 0;
    }
  }

  @TargetApi(13)
  private static class ApiWrapperMethods {

    private static void setDisplaySizeOnPoint(Display display, Point point) {
      display.getSize(point);
    }

    private static int getSmallestScreenWidthDpFromResource(Resources resources) {
      return resources.getConfiguration().smallestScreenWidthDp;
    }

  }
}

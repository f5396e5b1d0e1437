package com.facebook.dash.launchables.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sizes the launchables pages to the screen.
 */
@Singleton
public class LaunchablesUiUtil {
  private static final int MIN_CELL_COUNT = 4;
  private static final int CELL_WIDTH_DP = 80;
  private static final int CELL_HEIGHT_DP = 100;

  @Inject
  public LaunchablesUiUtil() {
  }

  /**
   * The columns and rows of shortcuts that fit the screen in portrait: one column per 80dp of its
   * short side, one row per 100dp of its long side, at least four of each.
   */
  public int[] getOptimalShortcutsGridSize(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int shortSideDp = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    int longSideDp = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density);
    return new int[] {
        Math.max(MIN_CELL_COUNT, shortSideDp / CELL_WIDTH_DP),
        Math.max(MIN_CELL_COUNT, longSideDp / CELL_HEIGHT_DP)};
  }

  /**
   * The gap between rows when {@code countY} rows of 100dp share the screen's long side: what is
   * left after the rows, split evenly around them.
   */
  public int getOptimalHeightGap(Context context, int countY) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
    int rowsHeight = (int) (countY * CELL_HEIGHT_DP * metrics.density);
    return Math.max(0, (longSide - rowsHeight) / (countY + 1));
  }

  public boolean isScreenLandscape(Context context) {
    return context.getResources().getConfiguration().orientation ==
        Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Keeps the activity in the orientation it has now, as during a drag.
   */
  public void lockScreenOrientation(FragmentActivity activity) {
    activity.setRequestedOrientation(isScreenLandscape(activity) ?
        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Lets the activity follow the sensor again after {@code delayMs}.
   */
  public void unlockScreenOrientation(final FragmentActivity activity, long delayMs) {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
    }, delayMs);
  }
}

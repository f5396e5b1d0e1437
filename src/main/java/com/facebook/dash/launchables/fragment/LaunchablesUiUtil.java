package com.facebook.dash.launchables.fragment;

import android.content.Context;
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
}

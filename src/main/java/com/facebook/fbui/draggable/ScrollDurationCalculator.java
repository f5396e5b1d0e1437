package com.facebook.fbui.draggable;

import javax.inject.Inject;

/**
 * How long a settle animation over a distance takes: a base time and a millisecond for each four
 * pixels, up to a limit.
 */
public class ScrollDurationCalculator {

  private static final int BASE_DURATION_MS = 150;
  private static final int PIXELS_PER_MS = 4;
  private static final int MAX_DURATION_MS = 400;

  @Inject
  public ScrollDurationCalculator() {
  }

  public int computeScrollDuration(int distancePx) {
    return Math.min(BASE_DURATION_MS + Math.abs(distancePx) / PIXELS_PER_MS, MAX_DURATION_MS);
  }
}

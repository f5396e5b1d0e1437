package com.facebook.zero;

/**
 * Says which features are limited while the user is on a zero-rated (free data) connection. This
 * app builds none of the zero-rating parts, so its user is never zero-rated and nothing is limited.
 */
public class ZeroFeatureVisibilityHelper {

  /**
   * Whether location providers that cost money must be left out.
   */
  public boolean shouldLimitLocationServices() {
    return false;
  }
}

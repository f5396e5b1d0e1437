package com.facebook.analytics.prefs;

import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;

/**
 * Keys under which analytics keeps its preferences.
 */
public class AnalyticsPrefKeys {
  public static final PrefKey ANALYTICS_PREFIX = SharedPrefKeys.ROOT_PREFIX.extend("analytics/");
  /**
   * How often, in milliseconds, device and battery status are reported.
   */
  public static final PrefKey ANALYTICS_DEVICE_STAT_INTERVAL_PREF =
      ANALYTICS_PREFIX.extend("device_stat_interval");
  public static final PrefKey COUNTERS_PREFIX = ANALYTICS_PREFIX.extend("counters/");
}

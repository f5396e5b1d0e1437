package com.facebook.analytics.counter;

import com.facebook.analytics.prefs.AnalyticsPrefKeys;
import com.facebook.prefs.shared.PrefKey;

import javax.inject.Inject;

/**
 * The preference keys under which processes other than the default one leave their counters: one
 * key for each process and counters' name, and an index that lists them as "process/name".
 */
public class CountersPrefKeyUtil {
  @Inject
  public CountersPrefKeyUtil() {
  }

  public PrefKey getIndexKey() {
    return AnalyticsPrefKeys.COUNTERS_PREFIX.extend("index");
  }

  public String getIndexEntry(String processName, String countersName) {
    return processName + "/" + countersName;
  }

  public PrefKey getCountersKey(String indexEntry) {
    return AnalyticsPrefKeys.COUNTERS_PREFIX.extend("values/" + indexEntry);
  }
}

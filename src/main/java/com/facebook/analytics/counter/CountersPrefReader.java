/*
 * Collects the counters that other processes stored, led by the index under
 * CountersPrefKeyUtil.getIndexKey(). It splits that comma-separated index, parses each entry's
 * JSON into a map, and removes every key it visited, the index too, in one commit.
 */
package com.facebook.analytics.counter;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Reads, in the default process, the counters that other processes left in the shared preferences
 * ({@link CountersPrefWriter}), and removes them.
 */
public class CountersPrefReader {
  /**
   * One mapper shared by all readers, used only to parse the counters' JSON.
   */
  private static final ObjectMapper sObjectMapper = new ObjectMapper();

  private final FbSharedPreferences mFbSharedPreferences;
  private final CountersPrefKeyUtil mCountersPrefKeyUtil;

  public CountersPrefReader(
      FbSharedPreferences fbSharedPreferences,
      CountersPrefKeyUtil countersPrefKeyUtil) {
    mFbSharedPreferences = fbSharedPreferences;
    mCountersPrefKeyUtil = countersPrefKeyUtil;
  }

  /**
   * The counters left, by "process_name" of the counters, each a map of counter names and counts.
   */
  public synchronized Map<String, ImmutableMap<String, Object>> readCountersAndReset() {
    Map<String, ImmutableMap<String, Object>> allCounters = Maps.newLinkedHashMap();
    PrefKey indexKey = mCountersPrefKeyUtil.getIndexKey();
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    for (String indexEntry
        : Splitter.on(',').omitEmptyStrings().split(mFbSharedPreferences.getString(indexKey, ""))) {
      PrefKey countersKey = mCountersPrefKeyUtil.getCountersKey(indexEntry);
      String countersJson = mFbSharedPreferences.getString(countersKey, null);
      // An index entry whose values key is missing is left out of the result, but its key is still
      // removed.
      if (countersJson != null) {
        // The slash becomes an underscore: entry "remote/cache_counters" gives the key
        // "remote_cache_counters".
        allCounters.put(indexEntry.replace('/', '_'), ImmutableMap.<String, Object>copyOf(
            AnalyticCounters.fromJsonCounters(sObjectMapper, countersJson)));
      }
      editor.remove(countersKey);
    }
    // The index is removed in the same commit as the value keys; an empty index gives an empty map
    // and removes only the index key.
    editor.remove(indexKey).commit();
    return allCounters;
  }
}

/*
 * Merges a process's counters into the shared preferences. write() reads the counts already stored
 * for this process and counters' name, adds the new counts to them, stores the sum, and adds the
 * entry to the comma-separated index when it is not there yet. shouldWriteNow() only tells whether
 * a minute has passed since that name was last written; write() itself does not check it.
 */
package com.facebook.analytics.counter;

import com.facebook.analytics.AnalyticCounters;
import com.facebook.common.time.Clock;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

/**
 * Leaves the counters of a process other than the default one in the shared preferences, where the
 * default process reads them ({@link CountersPrefReader}). Each counters' name is written at most
 * once in {@link #WRITE_INTERVAL_MS}; counts not yet read are added to, not replaced.
 */
public class CountersPrefWriter {
  /**
   * One minute in milliseconds, compared with differences of Clock.now().
   */
  static final long WRITE_INTERVAL_MS = 60 * 1000;
  private static final ObjectMapper sObjectMapper = new ObjectMapper();

  private final FbSharedPreferences mFbSharedPreferences;
  private final String mProcessName;
  private final CountersPrefKeyUtil mCountersPrefKeyUtil;
  private final Clock mClock;
  /**
   * Last write time for each counters' name, kept in memory only, so it starts empty in each new
   * writer.
   */
  private final Map<String, Long> mLastWriteTimes = Maps.newHashMap();

  public CountersPrefWriter(
      FbSharedPreferences fbSharedPreferences,
      String processName,
      CountersPrefKeyUtil countersPrefKeyUtil,
      Clock clock) {
    mFbSharedPreferences = fbSharedPreferences;
    mProcessName = processName;
    mCountersPrefKeyUtil = countersPrefKeyUtil;
    mClock = clock;
  }

  public synchronized boolean shouldWriteNow(String countersName) {
    Long lastWriteTime = mLastWriteTimes.get(countersName);
    // A name never written is due at once; e.g. written at 1000 ms, it is due again from 61000 ms.
    return lastWriteTime == null || mClock.now() - lastWriteTime >= WRITE_INTERVAL_MS;
  }

  /**
   * Adds the counters (a JSON object of names and counts) to those this process left before.
   */
  public synchronized void write(String countersName, String countersJson) {
    // The time is put down before the preferences are touched, so a write that throws still holds
    // off the next one for a minute.
    mLastWriteTimes.put(countersName, mClock.now());
    String indexEntry = mCountersPrefKeyUtil.getIndexEntry(mProcessName, countersName);
    PrefKey countersKey = mCountersPrefKeyUtil.getCountersKey(indexEntry);

    // A missing key reads as "{}", which gives no stored counts.
    Map<String, Long> counters = AnalyticCounters.fromJsonCounters(
        sObjectMapper, mFbSharedPreferences.getString(countersKey, "{}"));
    ObjectNode sum = new ObjectNode(JsonNodeFactory.instance);
    for (Map.Entry<String, Long> counter : counters.entrySet()) {
      sum.put(counter.getKey(), counter.getValue());
    }
    // Stored names absent from the new JSON keep their values; e.g. stored {"a":2,"b":1} plus new
    // {"a":3} gives {"a":5,"b":1}.
    for (Map.Entry<String, Long> counter
        : AnalyticCounters.fromJsonCounters(sObjectMapper, countersJson).entrySet()) {
      Long previous = counters.get(counter.getKey());
      sum.put(counter.getKey(), counter.getValue() + (previous != null ? previous : 0));
    }

    List<String> index = Lists.newArrayList(Splitter.on(',').omitEmptyStrings()
        .split(mFbSharedPreferences.getString(mCountersPrefKeyUtil.getIndexKey(), "")));
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    // The index is rewritten only when the entry is new, and goes in the same commit as the sum.
    if (!index.contains(indexEntry)) {
      index.add(indexEntry);
      editor.putString(mCountersPrefKeyUtil.getIndexKey(), Joiner.on(',').join(index));
    }
    editor.putString(countersKey, sum.toString()).commit();
  }
}

package com.facebook.analytics;

import com.facebook.analytics.counter.CountersPrefWriter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

/**
 * AnalyticCounters is used to track samplings of data that do not easily fit into the
 * current API. These counters provide a highly generic form of tracking values/events/etc
 * that get logged with an Analytics Event.
 *
 * Counters have a key and a value, but the value
 * must be a long and this class does not perform any overwrite protection (eg, it is possible
 * to overwrite the "interactions" counter). It is the user's responsibility to use
 * counter names that don't conflict.
 *
 * Each analytics event can contain many counters, each with a key and a long value.
 */
@ThreadSafe
public class AnalyticCounters {
  private ConcurrentMap<String, Long> counters;

  private final CountersPrefWriter mCountersPrefWriter;

  @Inject
  public AnalyticCounters(@Nullable CountersPrefWriter countersPrefWriter) {
    counters = Maps.newConcurrentMap();
    mCountersPrefWriter = countersPrefWriter;
  }

  protected String getMarauderName() {
    return "analytic_counters";
  }

  /**
   * Increase counter by a value. If the counter has not been created yet, it is
   * created with the given value.
   */
  public void increaseCounter(String name, long value) {
    // Compare-and-set loop: retries when another thread inserts or changes the counter between the
    // read and the write, so no increment is lost.
    boolean done;
    do {
      Long lastCount = counters.get(name);
      if (lastCount == null) {
        lastCount = counters.putIfAbsent(name, Long.valueOf(value));
        done = (lastCount == null);
      } else {
        // Plain long addition wraps on overflow, e.g. Long.MAX_VALUE + 1 becomes Long.MIN_VALUE.
        Long newCount = Long.valueOf(lastCount.longValue() + value);
        done = counters.replace(name, lastCount, newCount);
      }
    } while (!done);
    maybeWriteToPrefs();
  }

  public Long getCounter(String name) {
    return counters.get(name);
  }

  /**
   * Reset a counter by name
   */
  public void resetCounter(String name) {
    counters.remove(name);
  }

  public void setCounter(String name, long value) {
    boolean done;
    // Same retry loop as increaseCounter; the last writer wins.
    do {
      Long lastCount = counters.get(name);
      if (lastCount == null) {
        lastCount = counters.putIfAbsent(name, Long.valueOf(value));
        done = (lastCount == null);
      } else {
        done = counters.replace(name, lastCount, Long.valueOf(value));
      }
    } while (!done);
    maybeWriteToPrefs();
  }

  /**
   * Remove all counters
   */
  public synchronized void resetAllCounters() {
    counters.clear();
  }

  /**
   * Add the counters to the given HoneyClientEvent, then remove them all
   */
  public synchronized void addCountersToEventAndReset(HoneyClientEvent event) {
    // Synchronized like maybeWriteToPrefs, so the two read-then-clear paths do not interleave.
    JsonNode jsonAnalyticCounters = drainCountersJson();
    // An event gets no counters parameter when every counter is zero or absent.
    if (jsonAnalyticCounters.size() > 0) {
      event.addParameter(getMarauderName(), jsonAnalyticCounters);
    }
  }

  public JsonNode getCountersJson() {
    ObjectNode jsonAnalyticCounters = new ObjectNode(JsonNodeFactory.instance);
    for (Map.Entry<String, Long> entry : counters.entrySet()) {
      // Zero counters are left out, so an all-zero map serializes as {}.
      if (entry.getValue() != 0) {
        jsonAnalyticCounters.put(entry.getKey(), entry.getValue().longValue());
      }
    }
    return jsonAnalyticCounters;
  }

  private JsonNode drainCountersJson() {
    ObjectNode jsonAnalyticCounters = new ObjectNode(JsonNodeFactory.instance);
    for (Map.Entry<String, Long> entry : counters.entrySet()) {
      Long value = entry.getValue();
      if (counters.remove(entry.getKey(), value) && value != 0) {
        jsonAnalyticCounters.put(entry.getKey(), value.longValue());
      }
    }
    return jsonAnalyticCounters;
  }

  private synchronized void maybeWriteToPrefs() {
    // A null writer, allowed by the @Nullable constructor, disables persistence.
    if (mCountersPrefWriter != null && mCountersPrefWriter.shouldWriteNow(getMarauderName())) {
      mCountersPrefWriter.write(getMarauderName(), drainCountersJson().toString());
      // Counters written here restart from zero, so the stored snapshot and later events hold
      // separate counts.
    }
  }

  /**
   * Unparseable input yields an empty map; non-numeric values read as 0 through longValue().
   */
  public static Map<String, Long> fromJsonCounters(ObjectMapper objectMapper,
      String serializedCounters) {
    Map<String, Long> countersMap = new HashMap<String, Long>();
    try {
      JsonNode jsonCounters = objectMapper.readTree(serializedCounters);
      Iterator<Map.Entry<String, JsonNode>> it = jsonCounters.fields();
      while (it.hasNext()) {
        Map.Entry<String, JsonNode> tag = it.next();
        countersMap.put(tag.getKey(), tag.getValue().longValue());
      }
    } catch (JsonParseException e) {
    } catch (IOException e) {
    }
    return countersMap;
  }

  protected ConcurrentMap<String, Long> getCounters() {
    return counters;
  }
}

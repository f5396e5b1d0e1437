/*
 * Wraps one marker occurrence as an analytics client event of type "perf". The marker name becomes
 * the module and the marker id becomes the UUID. The marker type, any nonzero value and any
 * scenario are added as parameters. The shorter constructors feed the full one, defaulting the
 * timestamp to -1 and the scenario to null.
 */
package com.facebook.analytics.performance;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.debug.asserts.Assert;
import com.google.common.base.Objects;

class HoneyPerformanceEvent extends HoneyClientEvent {

  static final String PERFORMANCE_EVENT_NAME = "perf";
  static final String MARKER_TYPE = "marker";
  static final String VALUE = "value";
  static final String SCENARIO = "scenario";

  private final String mMarkerType;

  public HoneyPerformanceEvent(String eventName, String id, String markerType, long value) {
    // The long value is widened to double.
    this(eventName, id, markerType, value, -1);
  }

  public HoneyPerformanceEvent(
      String eventName,
      String id,
      String markerType,
      double value,
      long timestamp) {
    this(eventName, id, markerType, value, timestamp, null);
  }

  public HoneyPerformanceEvent(
      String eventName,
      String id,
      String markerType,
      double value,
      long timestamp,
      String scenario) {
    super(PERFORMANCE_EVENT_NAME);
    setTime(timestamp);
    Assert.assertNotNull(eventName);
    setModule(eventName);
    Assert.assertNotNull(id);
    setUUID(id);
    Assert.assertNotNull(markerType);
    addParameter(MARKER_TYPE, markerType);
    // A value of exactly 0 is left out of the parameters entirely.
    if (value != 0) {
      addParameter(VALUE, value);
    }
    if (scenario != null) {
      addParameter(SCENARIO, scenario);
    }
    mMarkerType = markerType;
  }

  @Override
  public String toString() {
    return PERFORMANCE_EVENT_NAME + ":" + getModule() + ":" + mMarkerType;
  }

  @Override
  public int hashCode() {
    // The hash ignores id, value and time, so events with the same type, module and marker type
    // hash alike.
    return Objects.hashCode(type, getModule(), mMarkerType);
  }
}

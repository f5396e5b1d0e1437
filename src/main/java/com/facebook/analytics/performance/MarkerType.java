package com.facebook.analytics.performance;

/**
 * What a performance event marks: the start, stop or failure of a marker, a value or a next step
 * of it, or the time from the marker's last mark to its stop (CLIENT_TTI) or failure
 * (CLIENT_FAIL).
 */
public enum MarkerType {
  START,
  STOP,
  FAILURE,
  VALUE,
  CLIENT_TTI,
  CLIENT_FAIL,
}

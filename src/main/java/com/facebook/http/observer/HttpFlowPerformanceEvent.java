/*
 * Adds nothing to the session event; the logger uses it directly to time reading the response
 * body.
 */
package com.facebook.http.observer;

import com.facebook.analytics.performance.SequenceTrackingLoggerHelper;

class HttpFlowPerformanceEvent extends HttpSessionPerformanceEvent {
  public HttpFlowPerformanceEvent(
      final SequenceTrackingLoggerHelper sequenceTrackingLoggerHelper,
      final String eventName) {
    super(sequenceTrackingLoggerHelper, eventName);
  }
}

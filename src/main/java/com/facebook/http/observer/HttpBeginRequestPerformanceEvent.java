/*
 * Marks the staged phase of a request under the marker name HTTPRequestStaged. It adds the request
 * URI to the start parameters, plus an optional friendly name read from the context and the time
 * the fetch spent queued, when one was recorded.
 */
package com.facebook.http.observer;

import com.facebook.analytics.performance.SequenceTrackingLoggerHelper;
import com.facebook.http.common.FetchImageExecutorQueueTime;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.protocol.HttpContext;

class HttpBeginRequestPerformanceEvent extends HttpFlowPerformanceEvent {
  private final HttpRequest mRequest;
  private final HttpContext mContext;
  private final FetchImageExecutorQueueTime mFetchImageExecutorQueueTime;

  public HttpBeginRequestPerformanceEvent(
      final SequenceTrackingLoggerHelper sequenceTrackingLoggerHelper,
      final HttpRequest request,
      final HttpContext context,
      final FetchImageExecutorQueueTime fetchImageExecutorQueueTime) {
    super(sequenceTrackingLoggerHelper, "HTTPRequestStaged");
    mRequest = request;
    mContext = context;
    mFetchImageExecutorQueueTime = fetchImageExecutorQueueTime;
  }

  @Override
  protected void applyStartParams(final Map<String, String> startParams) {
    super.applyStartParams(startParams);
    startParams.put("uri", mRequest.getRequestLine().getUri());
    // Optional: the parameter is left out when no friendly name was set on the context.
    String friendlyName = (String) mContext.getAttribute(
        HttpFlowPerformanceLogger.CONTEXT_PERFORMANCE_LOGGER_REQUEST_FRIENDLY_NAME);
    if (friendlyName != null) {
      startParams.put("request_friendly_name", friendlyName);
    }
    // getAndReset clears the queue time, so it is reported on only one staged event after it is
    // set.
    if (mFetchImageExecutorQueueTime.isSet()) {
      startParams.put(
          "queued_time",
          String.valueOf(mFetchImageExecutorQueueTime.getAndReset()));
    }
  }
}

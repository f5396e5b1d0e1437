/*
 * Times one HTTP flow as a chain of performance markers, with one open at a time. beginRequest
 * creates a sequence helper, stores it on the context and starts the staged marker. preRequestSend
 * stops that marker and starts the exchange marker. The response headers record the status code,
 * stop the exchange and start the body-read marker, and the body EOF or an error stops whichever
 * marker is open. changeCurrentEvent performs each hand-over and mCurrentEvent holds the open
 * marker between callbacks, so the callbacks must arrive in this order.
 */
package com.facebook.http.observer;

import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.analytics.performance.SequenceTrackingLoggerHelper;
import com.facebook.http.common.FbHttpParamsUtility;
import com.facebook.http.common.FetchImageExecutorQueueTime;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HttpContext;

/**
 * Logs HTTP request exchange times for all FbHttpClient sessions. These markers are logged for the
 * entire request exchange including all redirects and entity processing.
 */
public class HttpFlowPerformanceLogger extends AbstractFbHttpFlowObserver {

  public static final String MARKER_HTTP_REQUEST = "HTTPRequestStaged";

  public static final String MARKER_HTTP_REQUEST_EXCHANGE = "HTTPRequestExchange";

  public static final String MARKER_HTTP_RESPONSE_PROCESSING = "HTTPResponseBodyRead";

  public static final String CONTEXT_PERFORMANCE_LOGGER = "fb_http_session_performance_logger";

  public static final String CONTEXT_PERFORMANCE_LOGGER_REQUEST_FRIENDLY_NAME =
      "fb_http_request_friendly_name";

  private final PerformanceLogger mPerformanceLogger;

  private final FetchImageExecutorQueueTime mFetchImageExecutorQueueTime;

  private HttpSessionPerformanceEvent mCurrentEvent;

  private SequenceTrackingLoggerHelper mSequenceTrackingLoggerHelper;

  /**
   * Returns the helper that beginRequest stored for this context, or null if none has been stored.
   */
  @Nullable
  public static SequenceTrackingLoggerHelper fromContext(final HttpContext context) {
    SequenceTrackingLoggerHelper httpContextAttribute =
        (SequenceTrackingLoggerHelper) context.getAttribute(
            HttpFlowPerformanceLogger.CONTEXT_PERFORMANCE_LOGGER);
    return httpContextAttribute;
  }

  public HttpFlowPerformanceLogger(
      final PerformanceLogger performanceLogger,
      final FetchImageExecutorQueueTime fetchImageExecutorQueueTime) {
    mPerformanceLogger = performanceLogger;
    mFetchImageExecutorQueueTime = fetchImageExecutorQueueTime;
  }

  /**
   * Stops the open event before starting the new one, and throws IllegalStateException if the open
   * event is already stopped.
   */
  private HttpSessionPerformanceEvent changeCurrentEvent(HttpSessionPerformanceEvent newEvent) {
    if (mCurrentEvent != null) {
      Preconditions.checkState(!mCurrentEvent.isStopped());
      mCurrentEvent.markStop();
    }
    mCurrentEvent = newEvent;
    mCurrentEvent.markStart();
    return mCurrentEvent;
  }

  @Override
  public void beginRequest(HttpRequest request, HttpContext context) {
    super.beginRequest(request, context);

    // The sampling flag and parent sequence identifier come from the request parameters, and every
    // marker of this flow is built from this same helper.
    mSequenceTrackingLoggerHelper = new SequenceTrackingLoggerHelper(
        mPerformanceLogger,
        FbHttpParamsUtility.getIsSessionSampled(request),
        FbHttpParamsUtility.getParentSequenceIdentifier(request));
    context.setAttribute(CONTEXT_PERFORMANCE_LOGGER, mSequenceTrackingLoggerHelper);
    changeCurrentEvent(
        new HttpBeginRequestPerformanceEvent(
            mSequenceTrackingLoggerHelper,
            request,
            context,
            mFetchImageExecutorQueueTime));
  }

  @Override
  public void preRequestSend(HttpRequest request, HttpContext context) {
    super.preRequestSend(request, context);
    changeCurrentEvent(
        new HttpRequestExchangePerformanceEvent(
            mSequenceTrackingLoggerHelper,
            MARKER_HTTP_REQUEST_EXCHANGE));
  }

  @Override
  public void receivedResponseHeaders(HttpResponse response, HttpContext context) {
    super.receivedResponseHeaders(response, context);
    ((HttpRequestExchangePerformanceEvent) mCurrentEvent).setResponse(response);
    // The status code must be set before changeCurrentEvent stops the exchange event, because
    // stopping is when applyStopParams writes it.
    changeCurrentEvent(
        new HttpFlowPerformanceEvent(mSequenceTrackingLoggerHelper,
            MARKER_HTTP_RESPONSE_PROCESSING));
  }

  @Override
  public void receivedResponseBody(HttpResponse response, long responseBytes, HttpContext context) {
    super.receivedResponseBody(response, responseBytes, context);
    mCurrentEvent.markStop();
    // Cleared so that a later changeCurrentEvent does not find this stopped event and fail its
    // not-stopped check.
    mCurrentEvent = null;
  }

  @Override
  public void onError(
      Stage errorStage,
      HttpRequest request,
      @Nullable HttpResponse response,
      long responseBytes,
      HttpContext context,
      IOException errorOrNull) {
    super.onError(errorStage, request, response, responseBytes, context, errorOrNull);
    // A non-null exception adds its toString as exception_name to the stop parameters; with null
    // the marker stops normally.
    mCurrentEvent.markStop(errorOrNull);
    mCurrentEvent = null;
  }

  private class HttpRequestExchangePerformanceEvent extends HttpFlowPerformanceEvent {
    /**
     * Stays 0 when the exchange ends through onError before any headers arrive, so status_code is
     * logged as 0.
     */
    private int mHttpResponseCode;

    public HttpRequestExchangePerformanceEvent(SequenceTrackingLoggerHelper config, String event) {
      super(config, event);
    }

    public void setResponse(final HttpResponse response) {
      Preconditions.checkNotNull(response);
      StatusLine statusLine = response.getStatusLine();
      Preconditions.checkNotNull(statusLine);
      mHttpResponseCode = statusLine.getStatusCode();
    }

    @Override
    protected void applyStopParams(final Map<String, String> stopParams) {
      stopParams.put("status_code", String.valueOf(mHttpResponseCode));
    }
  }
}

/*
 * Turns each onError call of the HTTP flow into an http_error event. The throttle key joins the
 * request name and the exception's class name. Different exceptions for one request are therefore
 * throttled apart, and so is one exception across different requests. Only calls that pass the
 * throttle build an event and send it through reportEvent.
 */
package com.facebook.analytics;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.analytics.throttling.TimeWindowThrottlingPolicy;
import com.facebook.http.common.FbHttpUtils;
import com.facebook.http.observer.AbstractFbHttpFlowObserver;
import com.facebook.http.observer.Stage;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Reports an HTTP request that fails: the request's name, the stage and exception of the failure,
 * the HTTP status if a response came, and the connection. The same failure of the same request is
 * reported at most once in {@link #THROTTLE_WINDOW_MS}.
 */
public class AnalyticsHttpErrorReporter extends AbstractFbHttpFlowObserver {
  /**
   * 60 * 1000 = 60000 ms, one minute.
   */
  static final long THROTTLE_WINDOW_MS = 60 * 1000;

  private final AnalyticsLogger mAnalyticsLogger;
  private final FbHttpUtils mFbHttpUtils;
  private final ConnectivityManager mConnectivityManager;
  private final TimeWindowThrottlingPolicy mTimeWindowThrottlingPolicy;

  public AnalyticsHttpErrorReporter(
      AnalyticsLogger analyticsLogger,
      FbHttpUtils fbHttpUtils,
      ConnectivityManager connectivityManager,
      TimeWindowThrottlingPolicy timeWindowThrottlingPolicy) {
    mAnalyticsLogger = analyticsLogger;
    mFbHttpUtils = fbHttpUtils;
    mConnectivityManager = connectivityManager;
    mTimeWindowThrottlingPolicy = timeWindowThrottlingPolicy;
  }

  @Override
  public void onError(
      Stage errorStage,
      HttpRequest request,
      @Nullable HttpResponse response,
      long responseBytes,
      HttpContext context,
      IOException exception) {
    super.onError(errorStage, request, response, responseBytes, context, exception);
    String requestName = mFbHttpUtils.getRequestFriendlyName(context);
    // The class name, not the message, goes into the throttle key, so two timeouts of one request
    // with different messages share a key.
    String error = exception.getClass().getName();
    // Example: a request named feed failing with java.net.SocketTimeoutException gives the key
    // http_error:feed:java.net.SocketTimeoutException; while the policy refuses that key for the
    // window, the error is dropped here.
    if (!mTimeWindowThrottlingPolicy.isAllowed(
        "http_error:" + requestName + ":" + error, THROTTLE_WINDOW_MS)) {
      return;
    }
    HoneyClientEvent event = new HoneyClientEvent("http_error")
        .setModule("http")
        .addParameter("request_name", requestName)
        .addParameter("stage", errorStage.toString())
        .addParameter("exception", error)
        .addParameter("exception_message", exception.getMessage());
    // The response is null when the failure came before any response arrived, so the status is
    // added only when one exists.
    if (response != null) {
      event.addParameter("http_status", response.getStatusLine().getStatusCode());
    }
    NetworkInfo network = mConnectivityManager.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null when no network is active, which is logged as none.
    event.addParameter("connection", network != null ? network.getTypeName() : "none");
    // Sent with reportEvent, not reportCoreEvent, so DefaultAnalyticsLogger drops these events
    // unless the analytics level is CORE_AND_SAMPLED.
    mAnalyticsLogger.reportEvent(event);
  }
}

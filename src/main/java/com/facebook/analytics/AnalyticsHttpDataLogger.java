/*
 * An HTTP flow observer. After a response body has been read, it passes two things to
 * NetworkDataLogger.logResponse: the request's friendly name, which FbHttpUtils takes from the
 * HTTP context, and the body's length.
 */
package com.facebook.analytics;

import com.facebook.analytics.util.NetworkDataLogUtils;
import com.facebook.http.common.FbHttpUtils;
import com.facebook.http.observer.AbstractFbHttpFlowObserver;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Hands the size of each HTTP response, with the name of its request, to the network data logger.
 */
public class AnalyticsHttpDataLogger extends AbstractFbHttpFlowObserver {
  private final NetworkDataLogger mNetworkDataLogger;
  private final FbHttpUtils mFbHttpUtils;

  public AnalyticsHttpDataLogger(
      NetworkDataLogger networkDataLogger,
      NetworkDataLogUtils networkDataLogUtils,
      FbHttpUtils fbHttpUtils) {
    mNetworkDataLogger = networkDataLogger;
    mFbHttpUtils = fbHttpUtils;
  }

  @Override
  public void receivedResponseBody(
      HttpResponse response, long responseLength, HttpContext context) {
    // The superclass call comes first, so whatever the base observer does with the body still
    // happens before the size is logged.
    super.receivedResponseBody(response, responseLength, context);
    mNetworkDataLogger.logResponse(mFbHttpUtils.getRequestFriendlyName(context), responseLength);
  }
}

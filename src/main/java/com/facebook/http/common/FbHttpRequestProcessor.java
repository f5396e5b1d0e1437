package com.facebook.http.common;

import com.facebook.http.annotations.UserAgentString;
import com.facebook.http.common.retry.policy.FbHttpRetryPolicy;
import com.facebook.http.observer.FbHttpFlowObserverFactory;
import com.facebook.http.observer.FlowObservingInterceptor;
import com.facebook.http.observer.HttpFlowPerformanceLogger;
import com.facebook.http.observer.HttpFlowState;
import com.facebook.http.observer.ResponseTrackingEntity;

import java.io.IOException;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Runs the app's HTTP requests on one Apache HttpClient. Each try of a request is watched by the
 * flow observers that the observer factories make; a request can be cancelled through its trigger
 * and is tried again while its retry policy says so. The client speaks plain HTTP only: Apache's
 * TLS socket factory does not load beside the Android host's own org.apache.http classes.
 */
@Singleton
public class FbHttpRequestProcessor {
  private final HttpClient mHttpClient;
  private final Set<FbHttpFlowObserverFactory> mFlowObserverFactories;

  @Inject
  public FbHttpRequestProcessor(
      @UserAgentString String userAgent,
      Set<FbHttpFlowObserverFactory> flowObserverFactories) {
    FlowObservingInterceptor interceptor = new FlowObservingInterceptor();
    Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
        .register("http", PlainConnectionSocketFactory.getSocketFactory())
        .build();
    mHttpClient = HttpClientBuilder.create()
        .setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
        .setUserAgent(userAgent)
        .addInterceptorLast((HttpRequestInterceptor) interceptor)
        .addInterceptorLast((HttpResponseInterceptor) interceptor)
        .build();
    mFlowObserverFactories = flowObserverFactories;
  }

  /**
   * Runs the request and returns what its response handler makes of the response. Failures of
   * the handler and of the transfer are thrown as they are.
   */
  public <T> T execute(FbHttpRequest<T> request) throws IOException {
    HttpUriRequest httpRequest = request.getHttpRequest();
    if (request.getCancelTrigger() != null) {
      request.getCancelTrigger().attach(httpRequest);
    }
    for (int tries = 1; ; tries++) {
      HttpContext context = new BasicHttpContext();
      context.setAttribute(
          HttpFlowPerformanceLogger.CONTEXT_PERFORMANCE_LOGGER_REQUEST_FRIENDLY_NAME,
          request.getFriendlyName());
      HttpFlowState flowState =
          HttpFlowState.createAndAttachToContext(context, httpRequest, mFlowObserverFactories);
      flowState.reportBeginRequest(httpRequest, context);
      HttpResponse response;
      try {
        response = mHttpClient.execute(httpRequest, context);
      } catch (IOException e) {
        flowState.maybeReportExecuteError(e);
        FbHttpRetryPolicy retryPolicy = request.getRetryPolicy();
        if (retryPolicy != null && retryPolicy.shouldRetry(e, tries)) {
          continue;
        }
        throw e;
      }
      return handleResponse(request, response, flowState);
    }
  }

  /**
   * The body reaches the handler through the flow state, and whatever the handler leaves unread is
   * read to its end afterwards, so the observers hear of the whole body and the connection is
   * freed.
   */
  @SuppressWarnings("deprecation")
  private <T> T handleResponse(
      FbHttpRequest<T> request, HttpResponse response, HttpFlowState flowState)
      throws IOException {
    HttpEntity entity = response.getEntity();
    if (entity != null) {
      entity = new ResponseTrackingEntity(flowState, entity);
      response.setEntity(entity);
    }
    try {
      return request.getResponseHandler().handleResponse(response);
    } finally {
      if (entity != null) {
        entity.consumeContent();
      }
    }
  }
}

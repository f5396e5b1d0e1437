/*
 * Hooks the flow state into the HTTP client's interceptor chain. The request hook records the
 * final request and context and tells observers the request is about to be sent. The response hook
 * records the response and reports its headers. Both look up the state stored on the context and
 * fail if none was attached.
 */
package com.facebook.http.observer;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Responsible for intercepting the request, and reporting the state changes to the associated
 * {@link HttpFlowState}.
 */
public class FlowObservingInterceptor implements HttpRequestInterceptor, HttpResponseInterceptor {
  public void process(HttpRequest request, HttpContext context)
      throws HttpException, IOException {
    HttpFlowState flowState = HttpFlowState.fromContextOrThrow(context);
    flowState.updateRequest(request, context);
    flowState.reportPreRequestSend(request, context);
  }

  public void process(HttpResponse response, HttpContext context)
      throws HttpException, IOException {
    HttpFlowState flowState = HttpFlowState.fromContextOrThrow(context);
    flowState.setResponse(response);
    flowState.reportReceivedResponseHeaders(response, context);
  }
}

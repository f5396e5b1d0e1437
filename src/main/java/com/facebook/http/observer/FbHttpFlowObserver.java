package com.facebook.http.observer;

import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * Essentially a FB-specific variant of {@link org.apache.http.HttpRequestInterceptor} and {@link
 * org.apache.http.HttpResponseInterceptor}.
 */
public interface FbHttpFlowObserver {

  /**
   * Called before request is given to the processing chain.
   *
   * @param request the initial request before being given to the processing chain; you may modify
   *   the contents of the request, however you should not replace the request entirely as it can
   *   cause unexpected behaviour
   * @param context the HTTP context of the session
   */
  void beginRequest(HttpRequest request, HttpContext context);

  /**
   * Called after request has been given to the processing chain and is about to be sent to the
   * server.
   *
   * @param request the "final" request that has been processed and will be sent to the server
   * @param context HTTP context of the session
   */
  void preRequestSend(HttpRequest request, HttpContext context);

  /**
   * Called when response headers get fetched.
   *
   * @param response the response object fetched from the server; in case body has not been consumed
   *   this may not have any "content"
   * @param context the HTTP context of the session
   */
  void receivedResponseHeaders(HttpResponse response, HttpContext context);

  /**
   * Called after response contents have been read completely.
   *
   *
   * <p>If a response needs to be aborted, this will not be called, instead the onError callback
   * will be called instead.</p>
   *
   * @param response the response object from the server
   * @param responseBytes total size of the response body in bytes
   * @param context the HTTP context of the session
   */
  void receivedResponseBody(HttpResponse response, long responseBytes, HttpContext context);

  /**
   * Called when an error occurs.
   *
   * @param errorStage which stage the failure occurred at
   * @param request HTTP request sent to the server
   * @param responseOrNull {@link HttpResponse} if one had been acquired, else null
   * @param responseBytes number of bytes of {@see responseOrNull} processed
   * @param context HTTP context of the session
   * @param errorOrNull Exception that the failure encountered
   */
  void onError(
      Stage errorStage,
      HttpRequest request,
      @Nullable HttpResponse responseOrNull,
      long responseBytes,
      HttpContext context,
      IOException errorOrNull);
}

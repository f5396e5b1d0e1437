/*
 * Holds the observers of one HTTP flow and fans each stage out to them. The state is attached to
 * the HTTP context when the request is created, and the interceptors update the request, context
 * and response as the client processes it. Exactly one final outcome is then reported: body EOF, a
 * body read error or an execute error. mFinalState and mFailureStage record that outcome so a
 * second report fails its check, and maybeReportExecuteError is the only path that tolerates an
 * earlier body read error.
 */
package com.facebook.http.observer;

import com.facebook.http.observer.responsebody.FbHttpFlowObserverWithResponseBody;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

/**
 * A tracker for maintaining the state of a request flow.
 */
public class HttpFlowState {
  private static final String HTTP_FLOW_STATE = "fb_http_flow_state";

  private final Set<FbHttpFlowObserver> mObservers;
  private final Set<FbHttpFlowObserverWithResponseBody> mObserversWithBody;
  /**
   * True when at least one body observer had buffering enabled at construction; it tells the
   * response entity whether to copy the body.
   */
  private final boolean mShouldCacheResponseBody;
  private HttpRequest mRequest;

  // Request and context should be updated before calling preRequestSend and reporting it to any
  // observers.
  private HttpContext mContext;
  private HttpResponse mResponse;

  private Stage mFailureStage;

  private FinalState mFinalState;

  @VisibleForTesting
  HttpFlowState(
      final HttpContext context,
      final HttpRequest request,
      final Set<FbHttpFlowObserver> observers) {
    mContext = context;
    mRequest = request;
    mObservers = observers;

    // Picks out the observers that also accept the response body, keeping the order of mObservers.
    ImmutableSet.Builder<FbHttpFlowObserverWithResponseBody> observersWithBody =
        ImmutableSet.builder();
    boolean shouldCache = false;
    for (FbHttpFlowObserver observer : mObservers) {
      if (observer instanceof FbHttpFlowObserverWithResponseBody) {
        FbHttpFlowObserverWithResponseBody bodyObserver =
            (FbHttpFlowObserverWithResponseBody) observer;
        if (bodyObserver.isBufferingEnabled()) {
          shouldCache = true;
        }
        observersWithBody.add(bodyObserver);
      }
    }
    mObserversWithBody = observersWithBody.build();
    mShouldCacheResponseBody = shouldCache;
  }

  public static HttpFlowState createAndAttachToContext(
      final HttpContext context,
      final HttpRequest request,
      final Set<FbHttpFlowObserverFactory> observers) {
    // Only one state per context, because the interceptors find the state solely through this
    // context attribute.
    Preconditions.checkState(
        context.getAttribute(HTTP_FLOW_STATE) == null,
        "Cannot create multiple flow states on the same context");
    ImmutableSet.Builder<FbHttpFlowObserver> observerBuilder = ImmutableSet.builder();
    // Factories that return null are skipped, and ImmutableSet drops observers equal to one
    // already added, so each is notified once per stage.
    for (FbHttpFlowObserverFactory factory : observers) {
      FbHttpFlowObserver observer = factory.get();
      if (observer != null) {
        observerBuilder.add(observer);
      }
    }
    HttpFlowState flowState =
        new HttpFlowState(context, request, observerBuilder.build());
    context.setAttribute(HTTP_FLOW_STATE, flowState);
    return flowState;
  }

  public static HttpFlowState fromContextOrThrow(final HttpContext context) {
    HttpFlowState flowState = (HttpFlowState) context.getAttribute(HTTP_FLOW_STATE);
    Preconditions.checkState(
        flowState != null,
        "Flow state not attached to context?");
    return flowState;
  }

  /**
   * Called from the request interceptor, so error reports carry the final request rather than the
   * initial one.
   */
  public void updateRequest(HttpRequest request, HttpContext context) {
    mRequest = request;
    mContext = context;
  }

  public void setResponse(HttpResponse response) {
    mResponse = response;
  }

  /**
   * Before returning, checks that no failure stage is set while no outcome is recorded, and that a
   * failure outcome has its stage.
   */
  public boolean hasReportedFinalState() {
    if (mFinalState == null) {
      Preconditions.checkState(mFailureStage == null);
    } else if (mFinalState == FinalState.REPORTED_FAILURE) {
      Preconditions.checkState(mFailureStage != null);
    }
    return mFinalState != null;
  }

  public void reportBodyEOF(final long responseBytes, final byte[] responseBody) {
    Preconditions.checkState(!this.hasReportedFinalState());
    try {
      for (FbHttpFlowObserver observer : mObservers) {
        observer.receivedResponseBody(
            mResponse,
            responseBytes,
            mContext);
      }

      // Every observer hears about the EOF first; the body bytes then go only to body observers
      // whose buffering is enabled at this moment.
      if (shouldCacheResponseBody()) {
        for (FbHttpFlowObserverWithResponseBody observer : mObserversWithBody) {
          if (observer.isBufferingEnabled()) {
            observer.handleResponseBody(responseBody);
          }
        }
      }
    } finally {
      // Recorded in finally, so even if an observer throws and the ones after it are skipped, the
      // flow still counts as finished and any later report fails its check.
      mFinalState = FinalState.REPORTED_SUCCESS;
    }
  }

  public void reportBodyReadError(final long responseBytes, final IOException ex) {
    Preconditions.checkState(!this.hasReportedFinalState());
    try {
      for (FbHttpFlowObserver observer : mObservers) {
        observer.onError(
            Stage.READ_RESPONSE_BODY,
            mRequest,
            mResponse,
            responseBytes,
            mContext,
            ex);
      }
    } finally {
      mFinalState = FinalState.REPORTED_FAILURE;
      mFailureStage = Stage.READ_RESPONSE_BODY;
    }
  }

  public void reportExecuteError(final IOException ex) {
    Preconditions.checkState(!this.hasReportedFinalState());
    try {
      for (FbHttpFlowObserver observer : mObservers) {
        // Execute errors report 0 response bytes, and mResponse is still null unless headers were
        // received.
        observer.onError(
            Stage.HTTP_CLIENT_EXECUTE,
            mRequest,
            mResponse,
            0L,
            mContext,
            ex);
      }
    } finally {
      mFinalState = FinalState.REPORTED_FAILURE;
      mFailureStage = Stage.HTTP_CLIENT_EXECUTE;
    }
  }

  /**
   * Like {@link #reportExecuteError}, but does nothing if a response body read error has already
   * been reported.
   */
  public void maybeReportExecuteError(final IOException ex) {
    // Example: after reportBodyReadError this returns quietly, while after reportBodyEOF or an
    // earlier execute error it throws.
    if (mFinalState != null) {
      Preconditions.checkState(
          mFinalState == FinalState.REPORTED_FAILURE,
          "Conflicting error states; programmer error");
      Preconditions.checkState(
          mFailureStage == Stage.READ_RESPONSE_BODY,
          "maybeReportExecuteError called multiple times?");
    } else {
      reportExecuteError(ex);
    }
  }

  public void reportBeginRequest(HttpRequest request, HttpContext context) {
    for (FbHttpFlowObserver observer : mObservers) {
      observer.beginRequest(request, context);
    }
  }

  public void reportPreRequestSend(HttpRequest request, HttpContext context) {
    for (FbHttpFlowObserver observer : mObservers) {
      observer.preRequestSend(request, context);
    }
  }

  public void reportReceivedResponseHeaders(HttpResponse response, HttpContext context) {
    for (FbHttpFlowObserver observer : mObservers) {
      observer.receivedResponseHeaders(response, context);
    }
  }

  public boolean shouldCacheResponseBody() {
    return mShouldCacheResponseBody;
  }

  private enum FinalState {
    REPORTED_SUCCESS,
    REPORTED_FAILURE,
  }
}

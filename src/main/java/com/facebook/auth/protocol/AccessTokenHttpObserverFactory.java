package com.facebook.auth.protocol;

import com.facebook.http.observer.FbHttpFlowObserver;
import com.facebook.http.observer.FbHttpFlowObserverFactory;

import javax.annotation.Nullable;

/**
 * The session's entry among the HTTP flow observer factories. No request of this app carries the
 * session's access token until the API layer (com.facebook.http.protocol) comes in, so it skips
 * every request.
 */
public class AccessTokenHttpObserverFactory implements FbHttpFlowObserverFactory {
  @Override
  @Nullable
  public FbHttpFlowObserver get() {
    return null;
  }
}

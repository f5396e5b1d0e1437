package com.facebook.http.observer;

import javax.annotation.Nullable;

/**
 * A factory to produce {@link FbHttpFlowObserver} objects.
 */
public interface FbHttpFlowObserverFactory {
  /**
   * Provide a new instance of {@link FbHttpFlowObserver}.
   *
   * @return an observer or null if the observer should be skipped for this request
   */
  @Nullable
  FbHttpFlowObserver get();
}

package com.facebook.http.common;

import com.facebook.http.observer.FbHttpFlowObserverFactory;
import com.facebook.inject.AbstractLibraryModule;

/**
 * The HTTP library module: holds the set of flow observer factories that other modules add to,
 * and that a client asks for an observer of each request flow.
 */
public class FbHttpModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    declareMultiBinding(FbHttpFlowObserverFactory.class);
  }
}

/*
 * Builds the HTTP request processor for the injector from the string bound under UserAgentString
 * and the set of all bound flow observer factories.
 */
package com.facebook.http.common;

import com.facebook.http.annotations.UserAgentString;
import com.facebook.http.observer.FbHttpFlowObserverFactory;
import com.facebook.inject.AbstractProvider;

public final class FbHttpRequestProcessorAutoProvider
    extends AbstractProvider<FbHttpRequestProcessor> {
  @Override
  public FbHttpRequestProcessor get() {
    return new FbHttpRequestProcessor(
        getInstance(String.class, UserAgentString.class),
        getSet(FbHttpFlowObserverFactory.class));
  }
}

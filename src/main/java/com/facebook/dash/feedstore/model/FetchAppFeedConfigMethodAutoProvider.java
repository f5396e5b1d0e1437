/*
 * Creates a new FetchAppFeedConfigMethod on each get(), passing the FqlApiRequestHelper the
 * injector provides.
 */
package com.facebook.dash.feedstore.model;

import com.facebook.fql.FqlApiRequestHelper;
import com.facebook.inject.AbstractProvider;

public final class FetchAppFeedConfigMethodAutoProvider
    extends AbstractProvider<FetchAppFeedConfigMethod> {
  @Override
  public FetchAppFeedConfigMethod get() {
    return new FetchAppFeedConfigMethod(getInstance(FqlApiRequestHelper.class));
  }
}

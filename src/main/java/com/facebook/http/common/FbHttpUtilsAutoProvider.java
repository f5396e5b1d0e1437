/*
 * Gives the injector an FbHttpUtils, made new on each call to get, since it needs nothing
 * injected.
 */
package com.facebook.http.common;

import com.facebook.inject.AbstractProvider;

public final class FbHttpUtilsAutoProvider extends AbstractProvider<FbHttpUtils> {
  @Override
  public FbHttpUtils get() {
    return new FbHttpUtils();
  }
}

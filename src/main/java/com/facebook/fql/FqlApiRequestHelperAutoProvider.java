package com.facebook.fql;

import com.facebook.inject.AbstractProvider;

public final class FqlApiRequestHelperAutoProvider extends AbstractProvider<FqlApiRequestHelper> {
  @Override
  public FqlApiRequestHelper get() {
    return new FqlApiRequestHelper();
  }
}

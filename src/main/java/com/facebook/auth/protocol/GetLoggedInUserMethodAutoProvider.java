/*
 * Makes a new GetLoggedInUserMethod on each get(); the class has no state or dependencies.
 */
package com.facebook.auth.protocol;

import com.facebook.inject.AbstractProvider;

public final class GetLoggedInUserMethodAutoProvider
    extends AbstractProvider<GetLoggedInUserMethod> {
  @Override
  public GetLoggedInUserMethod get() {
    return new GetLoggedInUserMethod();
  }
}

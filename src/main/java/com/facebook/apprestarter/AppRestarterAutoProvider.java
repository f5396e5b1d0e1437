/*
 * Makes a new AppRestarter on each get(); it takes no dependencies.
 */
package com.facebook.apprestarter;

import com.facebook.inject.AbstractProvider;

public final class AppRestarterAutoProvider extends AbstractProvider<AppRestarter> {
  @Override
  public AppRestarter get() {
    return new AppRestarter();
  }
}

/*
 * Makes a new NetworkDataLogUtils on each get(); it needs no dependencies.
 */
package com.facebook.analytics.util;

import com.facebook.inject.AbstractProvider;

public final class NetworkDataLogUtilsAutoProvider extends AbstractProvider<NetworkDataLogUtils> {
  @Override
  public NetworkDataLogUtils get() {
    return new NetworkDataLogUtils();
  }
}

/*
 * Injection provider that builds a new MediaCacheModuleGatekeeperSetProvider on each get call,
 * with no dependencies.
 */
package com.facebook.ui.media.cache;

import com.facebook.inject.AbstractProvider;

public final class MediaCacheModuleGatekeeperSetProviderAutoProvider extends AbstractProvider<MediaCacheModuleGatekeeperSetProvider> {
  @Override
  public MediaCacheModuleGatekeeperSetProvider get() {
    return new MediaCacheModuleGatekeeperSetProvider();
  }
}

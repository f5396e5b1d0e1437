/*
 * Injection provider that builds a new MediaCacheCleanupServiceInitializer on each get call,
 * passing it the Context that getInstance resolves.
 */
package com.facebook.ui.media.cache;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

public final class MediaCacheCleanupServiceInitializerAutoProvider extends AbstractProvider<MediaCacheCleanupServiceInitializer> {
  @Override
  public MediaCacheCleanupServiceInitializer get() {
    return new MediaCacheCleanupServiceInitializer(getInstance(Context.class));
  }
}

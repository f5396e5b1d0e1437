package com.facebook.ui.media.cache;

import android.content.Context;

import com.facebook.common.init.INeedInit;
import com.facebook.inject.FbInjector;

import javax.inject.Inject;

/**
 * Once the UI has loaded, removes from each media cache the files older than it keeps.
 */
public class MediaCacheCleanupServiceInitializer implements INeedInit {
  private final Context mContext;

  @Inject
  public MediaCacheCleanupServiceInitializer(Context context) {
    mContext = context;
  }

  @Override
  public void init() {
    for (MediaCache<?, ?> mediaCache : FbInjector.get(mContext).getSet(MediaCache.class)) {
      mediaCache.clearOldEntries();
    }
  }
}

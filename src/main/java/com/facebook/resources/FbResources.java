package com.facebook.resources;

import android.content.res.Resources;

/**
 * Resources that read the same assets with the same display metrics and configuration as the
 * Resources they are built on.
 */
public abstract class FbResources extends Resources {

  protected FbResources(Resources baseResources) {
    super(
        baseResources.getAssets(),
        baseResources.getDisplayMetrics(),
        baseResources.getConfiguration());
  }
}

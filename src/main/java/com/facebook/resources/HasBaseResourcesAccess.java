package com.facebook.resources;

import android.content.res.Resources;

/**
 * Provide an access to the original Resources object of the app.
 * See {@link #getBaseResources()}
 *
 */
public interface HasBaseResourcesAccess {
  public Resources getBaseResources();
}

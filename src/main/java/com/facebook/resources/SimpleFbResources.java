package com.facebook.resources;

import android.content.res.Resources;

import javax.inject.Inject;

/**
 * {@link FbResources} built on top of the app's base {@link Resources}.
 */
public class SimpleFbResources extends FbResources {

  /**
   * The qualifier picks the binding made by BaseResourcesProvider in FbResourcesModule.
   */
  @Inject
  public SimpleFbResources(@BaseResources Resources res) {
    super(res);
  }
}

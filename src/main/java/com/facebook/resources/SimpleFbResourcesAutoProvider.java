/*
 * Builds a SimpleFbResources from the injector's Resources binding annotated with BaseResources,
 * as the provider FbResourcesModule uses.
 */
package com.facebook.resources;

import android.content.res.Resources;

import com.facebook.inject.AbstractProvider;

public final class SimpleFbResourcesAutoProvider extends
    AbstractProvider<SimpleFbResources> {
  @Override
  public SimpleFbResources get() {
    return new SimpleFbResources(
        getInstance(Resources.class,
        BaseResources.class));
  }
}

/*
 * Constructs an AppBuildInfoReader from the injected Context and ManifestReader, creating a new
 * reader on each get() call.
 */
package com.facebook.common.manifest;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated provider for AppBuildInfoReader
 *
 * @see com.facebook.common.manifest.AppBuildInfoReader
 */
public final class AppBuildInfoReaderAutoProvider extends AbstractProvider<AppBuildInfoReader> {
  @Override
  public AppBuildInfoReader get() {
    // ManifestReader is resolved through its own binding when this call runs.
    return new AppBuildInfoReader(
        getInstance(Context.class),
        getInstance(ManifestReader.class));
  }
}

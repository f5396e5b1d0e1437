/*
 * Constructs a ManifestReader from the injected Context on each get() call; the reader later uses
 * that Context for the package name and its meta-data.
 */
package com.facebook.common.manifest;

import android.content.Context;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated provider for ManifestReader
 *
 * @see com.facebook.common.manifest.ManifestReader
 */
public final class ManifestReaderAutoProvider extends AbstractProvider<ManifestReader> {
  @Override
  public ManifestReader get() {
    return new ManifestReader(
        getInstance(Context.class));
  }
}

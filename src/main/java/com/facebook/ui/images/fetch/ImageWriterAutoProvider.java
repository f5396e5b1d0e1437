/*
 * Creates an ImageWriter whose counters are the ItemProcessingCounters bound under the
 * WebpTranscodingMeasuring qualifier.
 */
package com.facebook.ui.images.fetch;

import com.facebook.inject.AbstractProvider;

public final class ImageWriterAutoProvider extends AbstractProvider<ImageWriter> {
  @Override
  public ImageWriter get() {
    return new ImageWriter(
        getInstance(ItemProcessingCounters.class, WebpTranscodingMeasuring.class));
  }
}

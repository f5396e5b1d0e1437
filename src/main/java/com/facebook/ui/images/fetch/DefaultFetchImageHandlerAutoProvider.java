/*
 * Builds a DefaultFetchImageHandler from the injector's image cache, media downloader and image
 * writer, in the order its constructor takes them.
 */
package com.facebook.ui.images.fetch;

import com.facebook.inject.AbstractProvider;
import com.facebook.ui.images.cache.ImageCache;

public final class DefaultFetchImageHandlerAutoProvider
    extends AbstractProvider<DefaultFetchImageHandler> {
  @Override
  public DefaultFetchImageHandler get() {
    return new DefaultFetchImageHandler(
        getInstance(ImageCache.class),
        getInstance(ImageMediaDownloader.class),
        getInstance(ImageWriter.class));
  }
}

package com.facebook.ui.images.fetch;

import com.facebook.ui.images.cache.CachedImage;
import com.facebook.ui.images.cache.ImageCache;
import com.facebook.ui.images.cache.ImageCacheKey;
import com.facebook.ui.media.cache.WriterCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Fetches an image from the image cache's memory, else from its files, else downloads it: the
 * downloaded bytes are written into the image cache's files (static WebP transcoded where the
 * platform needs it) and the image decoded from them is kept in memory.
 */
public class DefaultFetchImageHandler implements FetchImageHandler {
  private final ImageCache mImageCache;
  private final ImageMediaDownloader mImageMediaDownloader;
  private final ImageWriter mImageWriter;

  @Inject
  public DefaultFetchImageHandler(
      ImageCache imageCache, ImageMediaDownloader imageMediaDownloader, ImageWriter imageWriter) {
    mImageCache = imageCache;
    mImageMediaDownloader = imageMediaDownloader;
    mImageWriter = imageWriter;
  }

  @Override
  public FetchedImage handle(
      FetchImageParams params, @Nullable FetchImageProgressListener listener) throws IOException {
    final ImageCacheKey key = params.getCacheKey();
    FetchedImage.Source source = FetchedImage.Source.MEMORY_CACHE;
    CachedImage image = mImageCache.getCachedMediaFromMemory(key);
    if (image == null) {
      source = FetchedImage.Source.CACHE;
      image = mImageCache.getCachedMediaFromDisk(key);
    }
    if (image == null) {
      source = FetchedImage.Source.NETWORK;
      image = mImageMediaDownloader.download(
          params.getUrl(),
          listener,
          new ImageMediaDownloader.DownloadHandler<CachedImage>() {
            @Override
            public CachedImage handle(final InputStream in) throws IOException {
              return mImageCache.insert(key, new WriterCallback() {
                @Override
                public void write(OutputStream os, OutputStream metadataStream)
                    throws IOException {
                  mImageWriter.write(in, os);
                }
              });
            }
          });
    }
    return FetchedImage.newBuilder(key).setImage(image).setSource(source).build();
  }
}

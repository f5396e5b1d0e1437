package com.facebook.ui.images.fetch;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Does the work of one image fetch, on the thread it is called on.
 */
public interface FetchImageHandler {
  FetchedImage handle(FetchImageParams params, @Nullable FetchImageProgressListener listener)
      throws IOException;
}

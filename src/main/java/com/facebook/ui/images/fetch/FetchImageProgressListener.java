package com.facebook.ui.images.fetch;

/**
 * Told, on the fetching thread, how much of an image has been downloaded.
 */
public interface FetchImageProgressListener {
  /**
   * @param totalBytes the image's length, or -1 when the server does not say
   */
  void onProgress(long bytesRead, long totalBytes);
}

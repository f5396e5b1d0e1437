package com.facebook.http.observer;

import java.io.IOException;

/**
 * Tracks EOF of a {@link InputStream}.
 *
 * <p>This is integrated with {@link EofTrackingInputStream} to provide callbacks for termination
 * in any form. Only one of its methods is called for every wrapped {@link InputStream}.</p>
 */
interface EofTracker {

  /**
   * A variant of {@link #onExhausted} in case of errors.
   *
   * <p>This is called when an IOException occurs.</p>
   */
  void onError(IOException e);


  /**
   * Called when EOF is reached on the input stream or when it is closed.
   */
  void onExhausted();
}

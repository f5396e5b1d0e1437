package com.facebook.common.dispose;

/**
 * A resource that is released once, by dispose(), and can say whether that has happened.
 */
public interface Disposable {
  /**
   * Releases the resource; calling it again does nothing.
   */
  void dispose();

  boolean isDisposed();
}

package com.facebook.common.init;

/** Listens for completion of application initialization. */
public interface InitCompletedListener {

  /**
   * Called when all app initialization is complete. May be called on a background thread, or the
   * UI thread, depending on implementation.
   */
  void onInitCompleted();
}

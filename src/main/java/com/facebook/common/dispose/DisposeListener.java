package com.facebook.common.dispose;

/**
 * Interface called by a {@link ListenableDisposable}.
 */
public interface DisposeListener {

  /**
   * Notifies callback that the {@link ListenableDisposable} owning the source has been disposed
   *
   * @param source this owns a {@link DisposeListener} and it has been disposed
   */
  public void notifyIsDisposed(ListenableDisposable source);
}

package com.facebook.common.dispose;

/**
 * Interface for all disposable resources whose lifecycle depends on the lifecycle of other objects.
 */
public interface ListenableDisposable extends Disposable {

  /**
   * Register a listener for dispose events.
   *
   * <p>For an object that has already been disposed of, implementations should
   * <b>SYNCHRONOUSLY</b> invoke the callback's {@link DisposeListener#notifyIsDisposed(
   * ListenableDisposable)} method.
   *
   * <p>Otherwise the callback's {@link DisposeListener#notifyIsDisposed(
   * ListenableDisposable)} method is invoked once the object is disposed.
   *
   * <p>All other concurrency requirements on the listener (thread safety, overlapping calls)
   * are left to the invoker.
   *
   * @param listener callback to notify
   */
  public void addDisposeListener(DisposeListener listener);

  /**
   * Overrides Disposable.dispose() with the same signature; in AbstractListenableDisposable, a
   * successful call is what triggers the registered listeners.
   */
  @Override
  void dispose();
}

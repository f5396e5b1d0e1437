package com.facebook.common.dispose;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Basic implementation of a {@link ListenableDisposable} that can be flagged to dispose.
 */
@ThreadSafe
public abstract class AbstractListenableDisposable implements ListenableDisposable {

  private boolean isDisposed = false;
  private Set<DisposeListener> listeners = null;

  @Override
  public final void dispose() {
    synchronized (this) {
      if (isDisposed()) {
        // it is "legal" (and a no-op) to call dispose multiple times.
        return;
      }
      // isDisposed is set only after disposeInternal returns, so if it throws, the object stays
      // undisposed and a later dispose() runs it again.
      disposeInternal();
      isDisposed = true;
    }
    // only dispatch if subclass's dispose didnt throw...
    if (listeners != null) {
      for (DisposeListener listener : listeners) {
        listener.notifyIsDisposed(this);
      }
      listeners = null;
    }
  }

  @Override
  public final synchronized boolean isDisposed() {
    return isDisposed;
  }

  @Override
  public final void addDisposeListener(DisposeListener listener) {
    boolean needToDisposeListenerNow = false;
    synchronized (this) {
      if (isDisposed()) {
        needToDisposeListenerNow = true;
      } else {
        if (listeners == null) {
          listeners = Sets.newHashSet();
        }
        listeners.add(listener);
      }
    }
    // An already-disposed object is never stored; the new listener is notified at once, on the
    // caller's thread, outside the lock.
    if (needToDisposeListenerNow) {
      listener.notifyIsDisposed(this);
    }
  }

  /**
   * Override this method to provide your Disposable's implementation.
   *
   * <p>This guarantees you are able to dispose only once.
   */
  protected abstract void disposeInternal();
}

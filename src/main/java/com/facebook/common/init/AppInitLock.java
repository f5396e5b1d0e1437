package com.facebook.common.init;

import com.facebook.common.executors.AndroidThreadUtil;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Held until the app's initialization is complete. Callers may ask whether it is released, block
 * until it is, or add a listener that is told on the UI thread once it is (at once, if it already
 * is).
 */
@Singleton
public class AppInitLock {

  public interface Listener {
    void onInitialized();
  }

  private final AndroidThreadUtil mAndroidThreadUtil;
  private final List<Listener> mListeners = Lists.newArrayList();
  private boolean mInitialized;

  @Inject
  public AppInitLock(AndroidThreadUtil androidThreadUtil) {
    mAndroidThreadUtil = androidThreadUtil;
  }

  public synchronized boolean isInitialized() {
    return mInitialized;
  }

  /**
   * Blocks the calling thread until initialization is complete. An interrupt does not end the
   * wait; the thread's interrupt flag is set again afterwards.
   */
  public synchronized void waitForInitialization() {
    boolean interrupted = false;
    while (!mInitialized) {
      try {
        wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * The listener runs on the UI thread: inline if this is called there after initialization,
   * otherwise posted to it.
   */
  public void addInitializationListener(Listener listener) {
    synchronized (this) {
      if (!mInitialized) {
        mListeners.add(listener);
        return;
      }
    }
    notifyListener(listener);
  }

  /**
   * Releases the lock: wakes the waiting threads and tells the listeners. Later calls do nothing.
   */
  protected void notifyAppInitializationComplete() {
    List<Listener> listeners;
    synchronized (this) {
      if (mInitialized) {
        return;
      }
      mInitialized = true;
      notifyAll();
      listeners = Lists.newArrayList(mListeners);
      mListeners.clear();
    }
    for (Listener listener : listeners) {
      notifyListener(listener);
    }
  }

  private void notifyListener(final Listener listener) {
    mAndroidThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        listener.onInitialized();
      }
    });
  }
}

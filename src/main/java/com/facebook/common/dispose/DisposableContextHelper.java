package com.facebook.common.dispose;

import com.facebook.common.executors.AndroidThreadUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.concurrent.GuardedBy;

/**
 * Manager of Disposables that may need disposal when the context gets invalidated.
 *
 * <p>You should use this class by calling registerDisposable and dispose().
 * Typically you register Disposables tied to the lifecycle of an application
 * or activity and call dispose in onDestroy.
 */
public class DisposableContextHelper {

  private final AndroidThreadUtil mAndroidThreadUtil;
  @GuardedBy("this")
  private boolean mOnDestroyEntered;
  @GuardedBy("this while onDestroyEntered == false")
  private Set<ListenableDisposable> mDisposables;

  public DisposableContextHelper(AndroidThreadUtil androidThreadUtil) {
    this.mAndroidThreadUtil = androidThreadUtil;
  }

  /**
   * Register a disposable and arrange for it to be disposed by {@link #dispose()}.
   *
   * <p>If {@link #dispose()} has already been invoked, the disposable is disposed on the UI thread.
   *
   * <p>The reference to the disposable passed here is held until it is disposed.
   *
   * <p>This method is thread-safe.
   *
   * @param disposable Object to dispose
   */
  public synchronized void registerDisposable(final ListenableDisposable disposable) {
    Preconditions.checkNotNull(disposable);
    // Once dispose() has started, late registrations are not stored; the disposable is disposed on
    // the UI thread instead.
    if (mOnDestroyEntered) {
      mAndroidThreadUtil.postToUiThread(
          new Runnable() {
            @Override
            public void run() {
              disposable.dispose();
            }
          });
    } else {
      if (mDisposables == null) {
        mDisposables = Sets.newHashSet();
      }
      mDisposables.add(disposable);
      // The listener drops the disposable from the set when it is disposed elsewhere, so the set
      // stops referencing it.
      disposable.addDisposeListener(new DisposeListener() {
        @Override public void notifyIsDisposed(ListenableDisposable disposable) {
          onNotifyIsDisposed(disposable);
        }
      });
    }
  }

  private synchronized void onNotifyIsDisposed(ListenableDisposable disposable) {
    // Once dispose() has begun iterating the set, removals are skipped; dispose() clears the whole
    // set afterwards.
    if (!mOnDestroyEntered) {
      mDisposables.remove(disposable);
    }
  }

  /**
   * Ends the lifecycle of all disposables registered with {@link
   * DisposableContextHelper#registerDisposable(ListenableDisposable)}
   *
   * <ul>
   * <li>Should be called by the parent when the parent is {@link Application#onTerminate()}
   * <li>Should be called by the parent activity in its {@link Activity#onDestroy()} </ul>
   */
  public void dispose() {
    synchronized (this) {
      // Each dispose() below calls back into onNotifyIsDisposed; this flag keeps that callback
      // from removing entries mid-iteration.
      mOnDestroyEntered = true;
    }
    if (mDisposables != null) {
      for (ListenableDisposable disposable : mDisposables) {
        disposable.dispose();
      }
      mDisposables.clear();
    }
  }
}

package com.facebook.common.appchoreographer;

import android.os.Looper;
import android.os.MessageQueue;

import com.facebook.common.init.AppInitLock;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.ExecutorService;

import javax.inject.Singleton;

/**
 * Holds work back until the app is in the state its priority asks for, then hands it to an
 * executor. The app is loaded once AppInitLock is released; its UI has loaded once the UI thread
 * has gone idle after that.
 */
@Singleton
public class AppChoreographer {

  public enum Priority {
    /**
     * Run once the app is loaded, at a moment when the UI thread has nothing else to do.
     */
    APPLICATION_LOADED_UI_IDLE,
  }

  public enum ThreadType {
    BACKGROUND,
  }

  private final AppInitLock mAppInitLock;
  private final ExecutorService mBackgroundExecutor;
  private volatile boolean mUiLoaded;

  public AppChoreographer(AppInitLock appInitLock, ExecutorService backgroundExecutor) {
    mAppInitLock = appInitLock;
    mBackgroundExecutor = backgroundExecutor;
    whenUiIdle(new Runnable() {
      @Override
      public void run() {
        mUiLoaded = true;
      }
    });
  }

  public boolean isApplicationLoaded() {
    return mAppInitLock.isInitialized();
  }

  /**
   * True from the start until the UI thread first goes idle after the app is loaded.
   */
  public boolean isUiLoading() {
    return !mUiLoaded;
  }

  /**
   * Submits the runnable to run, with the given priority, on a thread of the given type.
   *
   * @param name names the work, for debugging
   * @return a future that completes when the runnable has run
   */
  public ListenableFuture<?> submit(
      String name, Runnable runnable, Priority priority, ThreadType threadType) {
    return submit(name, runnable, priority, mBackgroundExecutor);
  }

  /**
   * Submits the runnable to run, with the given priority, on the given executor.
   */
  public ListenableFuture<?> submit(
      String name, Runnable runnable, Priority priority, final ExecutorService executor) {
    final ListenableFutureTask<Void> task = ListenableFutureTask.create(runnable, null);
    whenUiIdle(new Runnable() {
      @Override
      public void run() {
        executor.execute(task);
      }
    });
    return task;
  }

  /**
   * Runs the runnable on the UI thread the next time it goes idle once the app is loaded.
   */
  private void whenUiIdle(final Runnable runnable) {
    // AppInitLock tells its listeners on the UI thread, so Looper.myQueue() is the UI thread's.
    mAppInitLock.addInitializationListener(new AppInitLock.Listener() {
      @Override
      public void onInitialized() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
          @Override
          public boolean queueIdle() {
            mUiLoaded = true;
            runnable.run();
            return false;
          }
        });
      }
    });
  }
}

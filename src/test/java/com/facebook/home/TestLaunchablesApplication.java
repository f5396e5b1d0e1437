package com.facebook.home;

import android.os.Looper;

import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.inject.FbInjector;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application for tests (robolectric.properties names it). After each test it lets the
 * init phases that the app started run out, so that none of them is posted to the main looper
 * while the next test sets up.
 */
public class TestLaunchablesApplication extends LaunchablesApplication
    implements TestLifecycleApplication {

  private static final long MAX_WAIT_MS = 2000;

  private ExecutorService mBackground;

  @Override
  public void onCreate() {
    super.onCreate();
    // Taken now: a test may put another injector in the app's place.
    mBackground =
        FbInjector.get(this).getInstance(ExecutorService.class, DefaultExecutorService.class);
  }

  @Override
  public void beforeTest(Method method) {
  }

  @Override
  public void prepareTest(Object test) {
  }

  @Override
  public void afterTest(Method method) {
    if (!(mBackground instanceof ThreadPoolExecutor)) {
      return;
    }
    ThreadPoolExecutor pool = (ThreadPoolExecutor) mBackground;
    long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
          && shadowOf(Looper.getMainLooper()).isIdle()) {
        return;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}

package com.facebook.common.idleexecutor;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class IdleExecutorTest {

  private final FbInjector mInjector = FbInjector.get(RuntimeEnvironment.getApplication());

  /** Idles the main looper until the future is done or five seconds have passed. */
  private static void idleUntilDone(Future<?> future) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 5000;
    while (!future.isDone() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  @Test
  public void workRunsOnceTheAppIsIdle() throws Exception {
    IdleExecutor idleExecutor =
        mInjector.getInstance(IdleExecutor.class, DefaultIdleExecutor.class);

    Future<Thread> work = idleExecutor.submit(Thread::currentThread);
    // The main looper has not been idled yet, so the app cannot have been idle.
    try {
      work.get(100, MILLISECONDS);
      fail("The work ran before the app was idle");
    } catch (TimeoutException expected) {
    }

    idleUntilDone(work);
    assertTrue(work.isDone());
    assertNotSame(Looper.getMainLooper().getThread(), work.get());
  }

  @Test
  public void inASecondaryProcessWorkRunsAfterTheExecuteWhenIdleOperation() throws Exception {
    // What IdleExecutorFactory makes outside the default process: each task waits for the
    // EXECUTE_WHEN_IDLE operation that IdleExecutorModule registers on IdleExecutorQueue.
    IdleExecutor idleExecutor = new SecondaryProcessIdleExecutor(
        mInjector.getInstance(BlueServiceOperationFactory.class),
        mInjector.getInstance(ExecutorService.class, DefaultExecutorService.class));

    Future<Thread> work = idleExecutor.submit(Thread::currentThread);
    idleUntilDone(work);
    assertTrue(work.isDone());
    assertNotSame(Looper.getMainLooper().getThread(), work.get());
  }
}

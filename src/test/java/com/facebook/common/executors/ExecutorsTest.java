/*
 * Checks three executors bound by the injector. DefaultExecutorService runs work on a thread other
 * than the main looper's. ForUiThread runs work on the main looper's thread, and only when that
 * looper is idled. KeyedExecutor runs tasks with the same key one after another, while tasks with
 * different keys run at the same time.
 */
package com.facebook.common.executors;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

  private final FbInjector mInjector = FbInjector.get(RuntimeEnvironment.getApplication());

  @Test
  public void defaultExecutorRunsWorkInTheBackgroundAndUiExecutorOnTheMainThread()
      throws Exception {
    // The thread each task reports is compared against this one by identity.
    Thread mainThread = Looper.getMainLooper().getThread();

    Future<Thread> background = mInjector
        .getInstance(ExecutorService.class, DefaultExecutorService.class)
        .submit(Thread::currentThread);
    assertNotSame(mainThread, background.get(5, SECONDS));

    Future<Thread> ui = mInjector
        .getInstance(ExecutorService.class, ForUiThread.class)
        .submit(Thread::currentThread);
    // Work posted for the main thread does not run until the test idles the looper, so it cannot
    // be done yet.
    assertFalse(ui.isDone());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ui.isDone());
    // The future is already done, so get needs no timeout here.
    assertSame(mainThread, ui.get());
  }

  @Test
  public void keyedExecutorRunsOneTaskPerKeyAtATime() throws Exception {
    KeyedExecutor keyedExecutor = mInjector.getInstance(KeyedExecutor.class);
    // A thread-safe list, because tasks on different threads add to it.
    List<String> events = new CopyOnWriteArrayList<String>();
    CountDownLatch firstAStarted = new CountDownLatch(1);
    CountDownLatch bStarted = new CountDownLatch(1);

    // The first task of queue "a" ends only once the task of queue "b" has started, so the two
    // queues must run at the same time; the second "a" task must wait for the first to end.
    Future<Boolean> a1 = keyedExecutor.execute("a", "a1", () -> {
      events.add("a1 start");
      firstAStarted.countDown();
      // If "a" and "b" shared one thread, this would wait the full 5 s and return false, failing
      // the assertion on a1's result.
      boolean met = bStarted.await(5, SECONDS);
      events.add("a1 end");
      return met;
    }, null);
    // Queued behind a1 on the same key; the event order asserted at the end shows it starts only
    // after "a1 end".
    Future<Boolean> a2 = keyedExecutor.execute("a", "a2", () -> events.add("a2"), null);
    Future<Boolean> b = keyedExecutor.execute("b", "b", () -> {
      bStarted.countDown();
      // Waits for a1 to start, so b's result is true only if both keys ran at once.
      return firstAStarted.await(5, SECONDS);
    }, null);

    assertTrue(a1.get(5, SECONDS));
    assertTrue(b.get(5, SECONDS));
    // Only a2's completion matters here; its order is checked through the event list.
    a2.get(5, SECONDS);
    assertEquals(List.of("a1 start", "a1 end", "a2"), events);
  }
}

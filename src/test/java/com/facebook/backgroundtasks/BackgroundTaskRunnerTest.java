/*
 * Checks BackgroundTaskRunner under Robolectric. One check uses the program's own runner,
 * registered with the logged-in app, against a stub API server named through a system property.
 * The others build a runner from the app's executors, controllers and loggers, but with their own
 * tasks and a hand-moved clock in mNow. The runner's idle executor needs the main looper to go
 * idle, so each wait posts empty work and idles the looper in turns. Each task records its runs in
 * mRuns, and the checks compare that list after moving the clock or changing what blocks the
 * runner.
 */
package com.facebook.backgroundtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.analytics.AnalyticsConfig;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.auth.credentials.FacebookCredentials;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ThreadWorkLogger;
import com.facebook.common.idleexecutor.DefaultIdleExecutor;
import com.facebook.common.userinteraction.UserInteractionController;
import com.facebook.config.background.ConfigPrefKeys;
import com.facebook.fbservice.service.BlueServiceQueueHook;
import com.facebook.home.LaunchablesAppServerConfig;
import com.facebook.home.LoggedInApp;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.stubs.server.StubApiServer;
import com.facebook.user.model.Name;
import com.facebook.user.model.User;
import com.facebook.user.model.UserBuilder;
import com.google.common.collect.ImmutableSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskRunnerTest {
  /**
   * Stands for a service queue, used as the key in onOperationQueued and onQueueEmpty.
   */
  @interface TestQueue {}

  /**
   * The first retry delay after a failure; a failing task waits 1000, then 2000, then at most
   * MAX_DELAY.
   */
  private static final long MIN_DELAY = 1000;
  private static final long MAX_DELAY = 3000;
  private static StubApiServer sServer;

  private final FbInjector mInjector = LoggedInApp.injector();
  /** Each run of a test task, by name. */
  private final List<String> mRuns = Collections.synchronizedList(new ArrayList<String>());
  /** The runner's clock, moved by hand; the runner looks at its tasks every 20 ms of real time. */
  private final AtomicLong mNow = new AtomicLong(1000000);

  /** The server must be named before the app, made for each test, reads the setting. */
  @BeforeClass
  public static void startServer() throws Exception {
    sServer = new StubApiServer();
    // The server's address is set before any injector is made, because each test makes the app's
    // injector when its instance is built.
    System.setProperty(LaunchablesAppServerConfig.API_SERVER, sServer.getAddress());
  }

  @AfterClass
  public static void stopServer() {
    sServer.stop();
    System.clearProperty(LaunchablesAppServerConfig.API_SERVER);
  }

  /**
   * Keeps the main looper busy and idle by turns, as the UI thread is, so the idle executor can
   * run, until done or the time is up.
   */
  private static void idle(long ms, BooleanSupplier done) throws InterruptedException {
    long deadline = System.currentTimeMillis() + ms;
    while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
      // Posting empty work makes the looper busy again, so each idle call is a fresh move from
      // busy to idle.
      new Handler(Looper.getMainLooper()).post(() -> { });
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    idle(5000, done);
  }

  /** Long enough for the runner to look at its tasks many times. */
  private static void idleAWhile() throws InterruptedException {
    // Never done, so it always runs the full 500 ms.
    idle(500, () -> false);
  }

  /** Wants to run until it succeeds; a run fails while mFails is set, or throws if mThrows is. */
  private class Task extends AbstractBackgroundTask {
    private final Set<String> mDependencies;
    private final Set<Class<? extends Annotation>> mQueues;
    volatile boolean mWants = true;
    volatile boolean mFails;
    volatile boolean mThrows;

    Task(String name, Set<Class<? extends Annotation>> queues, String... dependencies) {
      super(name);
      mQueues = queues;
      mDependencies = ImmutableSet.copyOf(dependencies);
    }

    @Override
    public Set<String> getDependencies() {
      return mDependencies;
    }

    @Override
    public Set<Class<? extends Annotation>> getServiceQueuesThatNeedToBeIdle() {
      return mQueues;
    }

    @Override
    public boolean wantsToBeRunNow() {
      return mWants;
    }

    @Override
    public SimpleBackgroundResultFutureCallback start() {
      // The run is recorded before the throw, so a throwing start still counts as a run.
      mRuns.add(getName());
      if (mThrows) {
        throw new IllegalStateException("thrown");
      }
      // A success ends the wish to run and a failure keeps it, so only a failed task is tried
      // again.
      mWants = mFails;
      SimpleBackgroundResultFutureCallback result =
          new SimpleBackgroundResultFutureCallback(Task.class);
      if (mFails) {
        result.onFailure(new Exception("failed"));
      } else {
        result.onSuccess(null);
      }
      return result;
    }
  }

  private Task task(String name, String... dependencies) {
    return new Task(name, ImmutableSet.<Class<? extends Annotation>>of(), dependencies);
  }

  /** A runner made of the program's parts, but with these tasks and a clock moved by hand. */
  private BackgroundTaskRunner runner(Task... tasks) {
    // The last three arguments are the minimum and maximum failure delays and the 20 ms between
    // looks at the tasks; time is read from mNow.
    return new BackgroundTaskRunner(
        mInjector.getInstance(ExecutorService.class, DefaultIdleExecutor.class),
        mInjector.getInstance(ScheduledExecutorService.class, DefaultExecutorService.class),
        mInjector.getInstance(UserInteractionController.class),
        mInjector.getInstance(AppStateManager.class),
        mInjector.getInstance(LocalBroadcastManager.class),
        ImmutableSet.<BackgroundTask>copyOf(tasks),
        new BackgroundTaskController(),
        new BackgroundTaskPrerequisiteChecker(),
        mInjector.getInstance(AndroidThreadUtil.class),
        mNow::get,
        mInjector.getInstance(AnalyticsConfig.class),
        mInjector.getInstance(PerformanceLogger.class),
        mInjector.getInstance(ThreadWorkLogger.class),
        MIN_DELAY,
        MAX_DELAY,
        20);
  }

  @Test
  public void theProgramsRunnerRunsTheRegisteredConfigurationFetchOnceTheAppIsIdle()
      throws Exception {
    FbSharedPreferences prefs = mInjector.getInstance(FbSharedPreferences.class);
    // Only sleeps: the runner starts after the UI thread's init phase, which waits for an idle.
    long deadline = System.currentTimeMillis() + 5000;
    while (!prefs.isInitialized() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    LoggedInUserSessionManager session = mInjector.getInstance(LoggedInUserSessionManager.class);
    session.saveFacebookCredentials(
        new FacebookCredentials("42", "token", 0, null, null, null, null));
    session.saveLoggedInUser(new UserBuilder()
        .setType(User.Type.FACEBOOK).setId("42").setName(new Name("Ann", "Lee", null))
        .setAuthToken("token").build());

    // Waits up to five seconds for the configuration fetch to record a success time.
    idleUntil(() -> prefs.getLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, 0) > 0);
    assertTrue(prefs.getLong(ConfigPrefKeys.CONFIGURATION_LAST_FETCH_SUCCESS_TIME, 0) > 0);
    // The runner is also a service queue hook, so queue activity reaches it.
    assertTrue(mInjector.getSet(BlueServiceQueueHook.class)
        .contains(mInjector.getInstance(BackgroundTaskRunner.class)));
  }

  @Test
  public void aDependencyRunsFirstAndItsFailureHoldsBackItsDependentsUntilItsDelayHasPassed()
      throws Exception {
    Task dependent = task("A", "B");
    Task dependency = task("B");
    dependency.mFails = true;
    // A depends on B, and B fails at first.
    runner(dependent, dependency).start();

    idleAWhile();
    // Only B ran: A is held back while its dependency has not succeeded.
    assertEquals(List.of("B"), mRuns);

    dependency.mFails = false;
    // Once the minimum delay has passed on the clock, B runs again and succeeds, and then A runs,
    // giving B, B, A.
    mNow.addAndGet(MIN_DELAY);
    idleUntil(() -> mRuns.size() == 3);
    assertEquals(List.of("B", "B", "A"), mRuns);
  }

  @Test
  public void theDelayAfterAFailureDoublesUpToTheMaximumAndAThrowingStartIsAFailure()
      throws Exception {
    Task task = task("T");
    task.mThrows = true;
    runner(task).start();
    idleUntil(() -> mRuns.size() == 1);
    // The waits double from 1000 to 2000; the next doubling, 4000, is capped at 3000.
    long[] waits = {MIN_DELAY, 2 * MIN_DELAY, MAX_DELAY};
    for (long wait : waits) {
      int runs = mRuns.size();
      idleAWhile();
      // One millisecond short of the wait, no run happens; the last millisecond brings exactly
      // one.
      mNow.addAndGet(wait - 1);
      idleAWhile();
      assertEquals(runs, mRuns.size());
      mNow.addAndGet(1);
      idleUntil(() -> mRuns.size() == runs + 1);
      assertEquals(runs + 1, mRuns.size());
    }
  }

  @Test
  public void nothingRunsWhileTheUserIsInteracting() throws Exception {
    UserInteractionController interaction =
        mInjector.getInstance(UserInteractionController.class);
    // Set before start, so the runner never sees the user as idle until this is cleared.
    interaction.setUserInteracting(true);
    runner(task("T")).start();
    idleAWhile();
    assertEquals(0, mRuns.size());

    interaction.setUserInteracting(false);
    idleUntil(() -> mRuns.size() == 1);
    assertEquals(1, mRuns.size());
  }

  @Test
  public void aTaskWaitsWhileItsQueueHasAnOperation() throws Exception {
    BackgroundTaskRunner runner = runner(
        new Task("Q", ImmutableSet.<Class<? extends Annotation>>of(TestQueue.class)));
    // An operation is queued before start, so the task, which needs that queue idle, waits until
    // onQueueEmpty.
    runner.onOperationQueued(TestQueue.class);
    runner.start();
    idleAWhile();
    assertEquals(0, mRuns.size());

    runner.onQueueEmpty(TestQueue.class);
    idleUntil(() -> mRuns.size() == 1);
    assertEquals(1, mRuns.size());
  }
}

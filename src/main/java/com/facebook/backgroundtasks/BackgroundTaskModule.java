/*
 * Wires background tasks into the injector. Every module's tasks gather in one multibinding set,
 * and one provider builds a single runner from that set, the executors, the app-state helpers and
 * the delay limits below. That one runner is reached twice: as a service-queue hook, so it hears
 * queue activity, and through a starter whose init calls the runner's start during the
 * low-priority background init phase.
 */
package com.facebook.backgroundtasks;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.analytics.AnalyticsClientModule;
import com.facebook.analytics.AnalyticsConfig;
import com.facebook.analytics.AnalyticsLoggerModule;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ThreadWorkLogger;
import com.facebook.common.idleexecutor.DefaultIdleExecutor;
import com.facebook.common.idleexecutor.IdleExecutorModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.time.Clock;
import com.facebook.common.userinteraction.UserInteractionController;
import com.facebook.common.userinteraction.UserInteractionModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.fbservice.service.BlueServiceQueueHook;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Declares the BackgroundTask multibinding that modules add their tasks to, and binds the one
 * BackgroundTaskRunner that runs them: it hears of the service queues' activity and starts in the
 * low-priority background init phase.
 */
public class BackgroundTaskModule extends AbstractLibraryModule {
  /**
   * Shortest wait after a failed run, 60 × 1000 = 60000 ms. TaskInfo doubles it with each failure
   * in a row, so a third failure in a row gives 60000 → 120000 → 240000 ms.
   */
  private static final long MIN_DELAY_AFTER_FAILURE_MS = 60 * 1000;
  /**
   * Cap on that wait, 3600000 ms. At the seventh failure in a row the doubling reaches 3840000 ms,
   * so TaskInfo's Math.min uses 3600000.
   */
  private static final long MAX_DELAY_AFTER_FAILURE_MS = 60 * 60 * 1000;
  /**
   * 15 × 60 × 1000 = 900000 ms, handed to the runner as its last constructor argument.
   */
  private static final long MAX_DELAY_UNTIL_NEXT_RUN_MS = 15 * 60 * 1000;

  @Override
  protected void configure() {
    // These modules supply what the provider below fetches; FbBaseModule, for one, binds the
    // AppStateManager.
    require(AnalyticsClientModule.class);
    require(AnalyticsLoggerModule.class);
    require(BlueServiceModule.class);
    require(FbBaseModule.class);
    require(IdleExecutorModule.class);
    require(UserInteractionModule.class);

    // Modules add their tasks to this set, and the provider hands the whole set to the runner.
    declareMultiBinding(BackgroundTask.class);
    // It must be a singleton: the queue hook and the starter both ask for BackgroundTaskRunner and
    // must get the runner that owns the tasks.
    bind(BackgroundTaskRunner.class)
        .toProvider(new BackgroundTaskRunnerProvider())
        .asSingleton();
    // Queue activity reaches the runner through this hook, which it needs to judge each task's
    // getServiceQueuesThatNeedToBeIdle.
    bindMulti(BlueServiceQueueHook.class).add(BackgroundTaskRunner.class);
    bind(BackgroundTaskRunnerStarter.class).toProvider(new BackgroundTaskRunnerStarterProvider());
    // Putting the starter in this init set is what calls start, so the runner begins only when
    // that phase runs.
    bindMulti(INeedInit.class, NeedsLowPriorityInitOnBackgroundThread.class)
        .add(BackgroundTaskRunnerStarter.class);
  }

  private static class BackgroundTaskRunnerProvider extends AbstractProvider<BackgroundTaskRunner> {
    @Override
    public BackgroundTaskRunner get() {
      // Arguments must follow the runner's constructor order. The controller and the prerequisite
      // checker are made here rather than injected, and as shown they disable no task and refuse
      // no prerequisite.
      return new BackgroundTaskRunner(
          getInstance(ExecutorService.class, DefaultIdleExecutor.class),
          getInstance(ScheduledExecutorService.class, DefaultExecutorService.class),
          getInstance(UserInteractionController.class),
          getInstance(AppStateManager.class),
          getInstance(LocalBroadcastManager.class),
          getSet(BackgroundTask.class),
          new BackgroundTaskController(),
          new BackgroundTaskPrerequisiteChecker(),
          getInstance(AndroidThreadUtil.class),
          getInstance(Clock.class),
          getInstance(AnalyticsConfig.class),
          getInstance(PerformanceLogger.class),
          getInstance(ThreadWorkLogger.class),
          MIN_DELAY_AFTER_FAILURE_MS,
          MAX_DELAY_AFTER_FAILURE_MS,
          MAX_DELAY_UNTIL_NEXT_RUN_MS);
    }
  }

  /**
   * Starts the runner, which lets every task run once as soon as the user is idle.
   */
  private static class BackgroundTaskRunnerStarter implements INeedInit {
    private final BackgroundTaskRunner mRunner;

    BackgroundTaskRunnerStarter(BackgroundTaskRunner runner) {
      mRunner = runner;
    }

    @Override
    public void init() {
      mRunner.start();
    }
  }

  private static class BackgroundTaskRunnerStarterProvider
      extends AbstractProvider<BackgroundTaskRunnerStarter> {
    @Override
    public BackgroundTaskRunnerStarter get() {
      // Taking the runner from the injector gives the starter the singleton bound above, not a
      // second runner.
      return new BackgroundTaskRunnerStarter(getInstance(BackgroundTaskRunner.class));
    }
  }
}

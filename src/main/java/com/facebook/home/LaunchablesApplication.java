package com.facebook.home;

import android.app.Application;
import android.os.SystemClock;

import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ForUiThread;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.InitCompletedListener;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnUiThread;
import com.facebook.common.process.ProcessName;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.inject.manifest.ManifestModuleLoaderModule;
import com.facebook.nobreak.CatchMeIfYouCan;
import com.facebook.samples.common.constants.SampleConstants;
import com.google.common.collect.ImmutableList;

import java.lang.annotation.Annotation;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * The app's Application: builds the injector before any activity, service or receiver asks
 * FbInjector.get() for it, then runs the init phases that the modules declare: high priority in
 * the background, whose end releases AppInitLock, then low priority on the UI thread, then low
 * priority in the background.
 */
public class LaunchablesApplication extends Application {
  @Override
  public void onCreate() {
    long launchTime = SystemClock.elapsedRealtime();
    super.onCreate();
    ProcessName processName = ProcessName.fromString(Application.getProcessName());
    final FbInjector injector = new FbInjectorImpl(this, ImmutableList.<AbstractModule>of(
        new ManifestModuleLoaderModule(processName),
        new LaunchablesAppModule(SampleConstants.SAMPLE_APP_TYPE, new CatchMeIfYouCan())));
    injector.getInstance(AppStateManager.class).notifyApplicationOnCreateComplete(launchTime);

    final Executor background =
        injector.getInstance(ExecutorService.class, DefaultExecutorService.class);
    final Executor uiThread = injector.getInstance(ExecutorService.class, ForUiThread.class);
    background.execute(new Runnable() {
      @Override
      public void run() {
        runInitPhase(injector, NeedsHighPriorityInitOnBackgroundThread.class);
        uiThread.execute(new Runnable() {
          @Override
          public void run() {
            runInitPhase(injector, NeedsLowPriorityInitOnUiThread.class);
            background.execute(new Runnable() {
              @Override
              public void run() {
                runInitPhase(injector, NeedsLowPriorityInitOnBackgroundThread.class);
              }
            });
          }
        });
      }
    });
  }

  private static void runInitPhase(FbInjector injector, Class<? extends Annotation> phase) {
    for (INeedInit needsInit : injector.getSet(INeedInit.class, phase)) {
      needsInit.init();
    }
    for (InitCompletedListener listener : injector.getSet(InitCompletedListener.class, phase)) {
      listener.onInitCompleted();
    }
  }
}

package com.facebook.home;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.WindowManager;

import com.facebook.analytics.AnalyticsModule;
import com.facebook.auth.module.LoggedInUserSessionManagerModule;
import com.facebook.base.module.FbBaseModule;
import com.facebook.config.server.ServerConfig;
import com.facebook.http.annotations.UserAgentString;
import com.facebook.http.common.FbHttpModule;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.executors.ForUiThread;
import com.facebook.common.file.FileModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.InitCompletedListener;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnUiThread;
import com.facebook.common.process.ProcessName;
import com.facebook.config.application.FbAppTypeModule;
import com.facebook.debug.log.AppLoggingModule;
import com.facebook.device.DeviceModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.inject.manifest.ManifestModuleLoaderModule;
import com.facebook.prefs.shared.AppSharedPreferencesModule;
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
  private static final String PACKAGE_NAME = "com.facebook.home.dev";

  @Override
  public void onCreate() {
    long launchTime = SystemClock.elapsedRealtime();
    super.onCreate();
    ProcessName processName = ProcessName.fromString(Application.getProcessName());
    final FbInjector injector = new FbInjectorImpl(this, ImmutableList.<AbstractModule>of(
        new ManifestModuleLoaderModule(processName),
        new StartModule()));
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

  /**
   * The modules of the app module that are built so far.
   */
  private static class StartModule extends AbstractModule {
    @Override
    protected void configure() {
      require(FbBaseModule.class);
      require(FileModule.class);
      require(BlueServiceModule.class);
      require(DeviceModule.class);
      require(ExecutorsModule.class);
      install(new AppLoggingModule("launchables"));
      install(new AppSharedPreferencesModule(
          PACKAGE_NAME + ".provider.FbSharedPrefsProvider",
          PACKAGE_NAME + ".provider.ACCESS"));
      install(new FbAppTypeModule(SampleConstants.SAMPLE_APP_TYPE));
      install(new LoggedInUserSessionManagerModule());
      bind(WindowManager.class).toProvider(new WindowManagerProvider());
      require(FbHttpModule.class);
      require(AnalyticsModule.class);
      bind(String.class).annotatedWith(UserAgentString.class).toInstance("FB/SAMPLE_DEV");
      bind(ServerConfig.class).toProvider(new ServerConfigProvider()).asSingleton();
    }
  }

  private static class ServerConfigProvider extends AbstractProvider<ServerConfig> {
    @Override
    public ServerConfig get() {
      return new LaunchablesAppServerConfig();
    }
  }

  private static class WindowManagerProvider extends AbstractProvider<WindowManager> {
    @Override
    public WindowManager get() {
      return (WindowManager) getApplicationInjector()
          .getInstance(Context.class)
          .getSystemService(Context.WINDOW_SERVICE);
    }
  }
}

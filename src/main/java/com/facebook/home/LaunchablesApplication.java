package com.facebook.home;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.WindowManager;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.AnalyticsModule;
import com.facebook.analytics.CommonEventsBuilder;
import com.facebook.analytics.InteractionLogger;
import com.facebook.auth.module.LoggedInUserSessionManagerModule;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.executors.ForUiThread;
import com.facebook.common.file.FileModule;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.InitCompletedListener;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnUiThread;
import com.facebook.common.process.ProcessName;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.config.application.FbAppTypeModule;
import com.facebook.config.server.ServerConfig;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.annotation.DashFeedStoreNuxExitPoint;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.dash.externalintent.DashExternalIntentHandler;
import com.facebook.dash.externalintent.DummyThirdPartyLauncherActivity;
import com.facebook.dash.externalintent.ThirdPartyLauncherActivityTarget;
import com.facebook.dash.feedstore.DashFeedStoreModule;
import com.facebook.dash.statemachine.DashStateMachineManager;
import com.facebook.debug.log.AppLoggingModule;
import com.facebook.device.DeviceModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.http.annotations.UserAgentString;
import com.facebook.http.common.FbHttpModule;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.inject.manifest.ManifestModuleLoaderModule;
import com.facebook.intent.external.ExternalIntentHandler;
import com.facebook.overscroll.module.OverscrollModule;
import com.facebook.prefs.shared.AppSharedPreferencesModule;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.samples.common.constants.SampleConstants;
import com.facebook.springs.module.SpringModule;
import com.facebook.ui.module.UiModule;
import com.google.common.collect.ImmutableList;
import com.google.inject.util.Providers;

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
      require(SpringModule.class);
      install(new OverscrollModule());
      install(new UiModule());
      require(DashFeedStoreModule.class);
      bind(ComponentName.class).annotatedWith(DashFeedStoreNuxExitPoint.class)
          .toProvider(new FeedStoreNuxExitPointProvider()).asSingleton();
      bind(String.class).annotatedWith(UserAgentString.class).toInstance("FB/SAMPLE_DEV");
      bind(ServerConfig.class).toProvider(new ServerConfigProvider()).asSingleton();
      bind(DashInteractionLogger.class).toProvider(new DashInteractionLoggerProvider()).asSingleton();
      bind(DashStateMachineManager.class).toProvider(new DashStateMachineProvider()).asSingleton();
      bind(ComponentName.class)
          .annotatedWith(ThirdPartyLauncherActivityTarget.class)
          .toProvider(new ThirdPartyLauncherActivityComponentNameProvider())
          .asSingleton();
      bind(ExternalIntentHandler.class)
          .toProvider(new ExternalIntentHandlerProvider()).asSingleton();
    }
  }

  private static class ExternalIntentHandlerProvider extends AbstractProvider<DashExternalIntentHandler> {
    @Override
    public DashExternalIntentHandler get() {
      return new DashExternalIntentHandler(
          getInstance(ComponentName.class, ThirdPartyLauncherActivityTarget.class),
          getInstance(SecureContextHelper.class),
          getInstance(KeyguardManager.class),
          getInstance(CommonEventsBuilder.class),
          getInstance(AnalyticsLogger.class),
          getInstance(DashInteractionLogger.class),
          getInstance(FbErrorReporter.class));
    }
  }

  private static class DashInteractionLoggerProvider extends AbstractProvider<DashInteractionLogger> {
    @Override
    public DashInteractionLogger get() {
      return new DashInteractionLogger(
          getInstance(InteractionLogger.class),
          getInstance(ScreenPowerState.class),
          getInstance(FbSharedPreferences.class),
          getInstance(Clock.class),
          Providers.<TriState>of(TriState.NO));
    }
  }

  private static class ThirdPartyLauncherActivityComponentNameProvider
      extends AbstractProvider<ComponentName> {
    @Override
    public ComponentName get() {
      return new ComponentName(
          getApplicationInjector().getInstance(Context.class), DummyThirdPartyLauncherActivity.class
      );
    }
  }

  private static class FeedStoreNuxExitPointProvider extends AbstractProvider<ComponentName> {
    @Override
    public ComponentName get() {
      return new ComponentName(
          getApplicationInjector().getInstance(Context.class), HomeActivity.class);
    }
  }

  private static class DashStateMachineProvider extends AbstractProvider<DashStateMachineManager> {
    @Override
    public DashStateMachineManager get() {
      return new DashStateMachineManager();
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

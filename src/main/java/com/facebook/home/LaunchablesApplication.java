package com.facebook.home;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.WindowManager;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.AnalyticsModule;
import com.facebook.analytics.CommonEventsBuilder;
import com.facebook.analytics.InteractionLogger;
import com.facebook.analytics.performance.PerformanceLogger;
import com.facebook.auth.module.LoggedInUserSessionManagerModule;
import com.facebook.base.SignatureType;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.AndroidThreadUtil;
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
import com.facebook.dash.annotation.IsHomeScreenModeEnabled;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.dash.common.annotation.IsDashEnabled;
import com.facebook.dash.common.annotation.IsDashSupportedByCurrentOS;
import com.facebook.dash.externalintent.DashExternalIntentHandler;
import com.facebook.dash.externalintent.DummyThirdPartyLauncherActivity;
import com.facebook.dash.externalintent.ThirdPartyLauncherActivityTarget;
import com.facebook.dash.feedstore.DashFeedStoreModule;
import com.facebook.dash.launchables.annotations.DefaultFullResActivityDrawable;
import com.facebook.dash.launchables.annotations.DefaultIconForAppsView;
import com.facebook.dash.launchables.annotations.DefaultIconForIconCache;
import com.facebook.dash.launchables.annotations.IsSearchBarEnabled;
import com.facebook.dash.launchables.fragment.LaunchablesUiUtil;
import com.facebook.dash.launchables.fragment.LaunchablesUiUtilAutoProvider;
import com.facebook.dash.launchables.model.DefaultIconBuilder;
import com.facebook.dash.launchables.model.FavoritesContract;
import com.facebook.dash.launchables.model.FavoritesContractAutoProvider;
import com.facebook.dash.launchables.model.IconCache;
import com.facebook.dash.launchables.model.IconCacheAutoProvider;
import com.facebook.dash.launchables.model.InternalShortcutsBuilder;
import com.facebook.dash.launchables.model.InternalShortcutsBuilderAutoProvider;
import com.facebook.dash.launchables.model.LabelCache;
import com.facebook.dash.launchables.model.LabelCacheAutoProvider;
import com.facebook.dash.launchables.model.LaunchablesContract;
import com.facebook.dash.launchables.model.LaunchablesContractAutoProvider;
import com.facebook.dash.launchables.model.LaunchablesDefaultsBuilder;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.PrePackagedDefaultShortcutsLoader;
import com.facebook.dash.launchables.service.LaunchablesModelQueue;
import com.facebook.dash.launchables.service.LaunchablesModelServiceHandler;
import com.facebook.dash.launchables.service.LaunchablesQueueSet;
import com.facebook.dash.launchables.util.CreateShortcutHelper;
import com.facebook.dash.launchables.util.CreateShortcutHelperAutoProvider;
import com.facebook.dash.statemachine.DashStateMachineManager;
import com.facebook.debug.log.AppLoggingModule;
import com.facebook.device.DeviceModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.fbservice.ops.BlueServiceOperationFactory;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.BlueServiceRegistry;
import com.facebook.fbservice.service.OperationType;
import com.facebook.home.redirect.MainAppHelper;
import com.facebook.homeintent.HomeIntentHandlerHelper;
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
import javax.inject.Singleton;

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
      bind(Boolean.class).annotatedWith(IsDashEnabled.class).toInstance(true);
      bind(Boolean.class).annotatedWith(IsDashSupportedByCurrentOS.class).toInstance(true);
      bind(Boolean.class).annotatedWith(IsHomeScreenModeEnabled.class).toInstance(true);
      bind(Boolean.class).annotatedWith(IsSearchBarEnabled.class).toInstance(false);
      // LaunchablesModule's bindings of the launchables model, its caches and its queue.
      bind(LaunchablesUiUtil.class).toProvider(new LaunchablesUiUtilAutoProvider()).in(Singleton.class);
      bind(FavoritesContract.class).toProvider(new FavoritesContractAutoProvider());
      bind(IconCache.class).toProvider(new IconCacheAutoProvider()).in(Singleton.class);
      bind(InternalShortcutsBuilder.class).toProvider(new InternalShortcutsBuilderAutoProvider());
      bind(LabelCache.class).toProvider(new LabelCacheAutoProvider()).in(Singleton.class);
      bind(LaunchablesContract.class).toProvider(new LaunchablesContractAutoProvider());
      bind(CreateShortcutHelper.class).toProvider(new CreateShortcutHelperAutoProvider());
      bind(HomeIntentHandlerHelper.class).toProvider(new HomeIntentHandlerHelperProvider());
      bind(LaunchablesModel.class).toProvider(new LaunchablesModelProvider()).asSingleton();
      bind(Bitmap.class).annotatedWith(DefaultIconForIconCache.class)
          .toProvider(new IconCacheDefaultIconProvider());
      bind(Drawable.class).annotatedWith(DefaultFullResActivityDrawable.class)
          .toProvider(new DefaultFullResDrawableProvider());
      bind(Bitmap.class).annotatedWith(DefaultIconForAppsView.class)
          .toProvider(new AppsViewDefaultIconProvider());
      bind(BlueServiceHandler.class).annotatedWith(LaunchablesModelQueue.class)
          .toProvider(new LaunchablesModelServiceHandlerProvider()).asContextLocal();
    }

    @Override
    public void onInitialized(FbInjector injector) {
      BlueServiceRegistry serviceRegistry = injector.getInstance(BlueServiceRegistry.class);
      serviceRegistry.registerQueueToQueueSet(
          LaunchablesModelQueue.class, LaunchablesQueueSet.class);
      for (OperationType type : new OperationType[] {
          LaunchablesModelServiceHandler.INITIALIZE_DEFAULTS_AND_LOAD_SHORTCUTS,
          LaunchablesModelServiceHandler.LOAD_APPS,
          LaunchablesModelServiceHandler.LOAD_SHORTCUTS,
          LaunchablesModelServiceHandler.ADD_ITEM,
          LaunchablesModelServiceHandler.UPDATE_ITEM,
          LaunchablesModelServiceHandler.UPDATE_FOLDER,
          LaunchablesModelServiceHandler.DELETE_ITEM,
          LaunchablesModelServiceHandler.UPDATE_SHORTCUTS_LABELS,
          LaunchablesModelServiceHandler.BATCH_ADD_ITEMS,
          LaunchablesModelServiceHandler.BATCH_UPDATE_ITEMS,
          LaunchablesModelServiceHandler.BATCH_DELETE_ITEMS}) {
        serviceRegistry.registerOperation(type, LaunchablesModelQueue.class);
      }
    }
  }

  /**
   * LaunchablesModule's provider, with the default launcher's shortcuts as the defaults:
   * LaunchablesModule takes the pre-packaged ones on the devices DeviceProperties names.
   */
  private static class LaunchablesModelProvider extends AbstractProvider<LaunchablesModel> {
    @Override
    public LaunchablesModel get() {
      Context ctx = getInstance(Context.class);
      int[] cellCounts = getInstance(LaunchablesUiUtil.class).getOptimalShortcutsGridSize(ctx);
      AndroidThreadUtil androidThreadUtil = getInstance(AndroidThreadUtil.class);
      InternalShortcutsBuilder internalShortcutsBuilder =
          getInstance(InternalShortcutsBuilder.class);
      IconCache iconCache = getInstance(IconCache.class);
      LabelCache labelCache = getInstance(LabelCache.class);
      PrePackagedDefaultShortcutsLoader prePackagedDefaultShortcutsLoader =
          new PrePackagedDefaultShortcutsLoader(ctx, ctx.getPackageManager(), iconCache,
              labelCache, getInstance(Bitmap.class, DefaultIconForIconCache.class),
              cellCounts[0], cellCounts[1], internalShortcutsBuilder, androidThreadUtil);
      MainAppHelper mainAppHelper = getInstance(MainAppHelper.class);
      LaunchablesModel model = new LaunchablesModel(ctx,
          iconCache,
          labelCache,
          getInstance(FavoritesContract.class),
          getInstance(Bitmap.class, DefaultIconForAppsView.class),
          cellCounts[0],
          cellCounts[1],
          mainAppHelper.getMainAppPackageName(),
          androidThreadUtil,
          getInstance(ExecutorService.class, ForUiThread.class),
          getInstance(BlueServiceOperationFactory.class),
          getInstance(FbSharedPreferences.class),
          getInstance(DashInteractionLogger.class),
          LaunchablesDefaultsBuilder.DefaultShortcutsType.DEFAULT_LAUNCHER,
          prePackagedDefaultShortcutsLoader,
          internalShortcutsBuilder,
          getInstance(HomeIntentHandlerHelper.class),
          getProvider(Boolean.class, IsDashEnabled.class),
          getProvider(Boolean.class, IsHomeScreenModeEnabled.class),
          WallpaperManager.getInstance(ctx),
          getInstance(WindowManager.class),
          getInstance(FbErrorReporter.class),
          getInstance(PerformanceLogger.class),
          getInstance(SignatureType.class));
      model.init(mainAppHelper.mainAppHasV1Launcher());
      return model;
    }
  }

  private static class IconCacheDefaultIconProvider extends AbstractProvider<Bitmap> {
    @Override
    public Bitmap get() {
      return new DefaultIconBuilder(getInstance(Context.class)).buildForIconCache();
    }
  }

  private static class AppsViewDefaultIconProvider extends AbstractProvider<Bitmap> {
    @Override
    public Bitmap get() {
      return new DefaultIconBuilder(getInstance(Context.class)).buildForAppsView();
    }
  }

  private static class DefaultFullResDrawableProvider extends AbstractProvider<Drawable> {
    @Override
    public Drawable get() {
      return new DefaultIconBuilder(getInstance(Context.class))
          .buildFullResDefaultAppActivityDrawable();
    }
  }

  private static class LaunchablesModelServiceHandlerProvider
      extends AbstractProvider<LaunchablesModelServiceHandler> {
    @Override
    public LaunchablesModelServiceHandler get() {
      return new LaunchablesModelServiceHandler(getInstance(LaunchablesModel.class));
    }
  }

  private static class HomeIntentHandlerHelperProvider
      extends AbstractProvider<HomeIntentHandlerHelper> {
    @Override
    public HomeIntentHandlerHelper get() {
      return new HomeIntentHandlerHelper(getInstance(Context.class));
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
